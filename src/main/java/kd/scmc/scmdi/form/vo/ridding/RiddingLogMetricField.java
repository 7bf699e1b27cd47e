/*
 * Mutable bean of four strings, the key, name, value and type class of a metric field, with a
 * getter and setter for each and no checks.
 */
package kd.scmc.scmdi.form.vo.ridding;

/**
 * One metric value recorded in a noise-reduction log row.
 */
public class RiddingLogMetricField {

    private String fieldKey;
    private String fieldName;
    /**
     * Held as text whatever the metric's type, so numbers travel as strings.
     */
    private String fieldValue;
    private String filedTypeClass;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFiledTypeClass() {
        return filedTypeClass;
    }

    public void setFiledTypeClass(String filedTypeClass) {
        this.filedTypeClass = filedTypeClass;
    }
}
