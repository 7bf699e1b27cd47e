// Stand-in for the host: one row of a filter: brackets, field, compare type, value and the logic ("0" and, "1" or) to the next row.
package kd.bos.entity.filter;

public class SimpleFilterRow {

    private String leftBracket = "";
    private String fieldName;
    private String compareType;
    /**
     * In this stub a row holds its value as one string, unlike the platform's SimpleFilterRow,
     * whose value is a list of filter values.
     */
    private String value;
    private String rightBracket = "";
    private String logic = "0";

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
