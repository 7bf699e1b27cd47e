/*
 * Mutable bean for one field of a warning result: display name, key, value and display value as
 * strings, its type, and an entity id. Every accessor is a plain getter or setter.
 */
package kd.scmc.scmdi.form.vo.warning;

/**
 * One metric or dimension value of the matched row, as kept in a warning result's dynamic_fields_tag.
 */
public class DynamicField {

    private String fieldName;
    private String key;
    private String value;
    private String displayValue;
    private String filedType;
    private String baseDataEntityId;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getFiledType() {
        return filedType;
    }

    public void setFiledType(String filedType) {
        this.filedType = filedType;
    }

    public String getBaseDataEntityId() {
        return baseDataEntityId;
    }

    public void setBaseDataEntityId(String baseDataEntityId) {
        this.baseDataEntityId = baseDataEntityId;
    }
}
