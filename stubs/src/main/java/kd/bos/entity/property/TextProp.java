// Stand-in for the host: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private final int minLenth = 0;
    private final int maxLenth = 255;

    public TextProp() {
        setPropertyType(String.class);
    }

    public int getMinLenth() {
        return minLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }
}
