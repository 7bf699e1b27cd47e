// Stand-in for the host: a quantity column of a list.
package kd.bos.entity.list.column;

public class QtyColumnDesc extends ColumnDesc {

    public QtyColumnDesc(String key) {
        super(key);
    }
}
