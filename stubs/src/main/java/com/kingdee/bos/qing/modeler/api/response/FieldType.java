// Stand-in for the host: the kind of an analysis-model field, with its code.
package com.kingdee.bos.qing.modeler.api.response;

public enum FieldType {
    metric(1), dimension(2);

    private final int fieldType;

    FieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getFieldType() {
        return fieldType;
    }
}
