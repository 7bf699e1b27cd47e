// Stand-in for the host: a field of an analysis model: its name, caption and kind.
package com.kingdee.bos.qing.modeler.api.response;

public class ModelField {

    private String fieldName;
    private String alias;
    private FieldType fieldType;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }
}
