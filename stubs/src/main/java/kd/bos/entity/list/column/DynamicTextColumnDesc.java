// Stand-in for the host: a list column with no field behind it; its text is whatever the plug-ins make of the row.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc extends ColumnDesc {

    public DynamicTextColumnDesc(String key) {
        super(key);
    }
}
