// Stand-in for the host: a long field (also the primary key).
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp() {
        setPropertyType(Long.class);
        setDefValue(0L);
    }
}
