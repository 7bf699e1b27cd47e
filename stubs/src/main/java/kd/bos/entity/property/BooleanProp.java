// Stand-in for the host: a check box field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefValue(Boolean.FALSE);
    }
}
