package kd.scmc.scmdi.common.vo.bos;

import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicEnumValue;

/**
 * Kind of a mapped field, as stored in field_type: a metric (a measured value) or a dimension.
 */
public enum FieldTypeEnum {

    /**
     * 指标
     */
    METRIC("1"),

    /**
     * 维度
     */
    DIMENSION("2");

    @DynamicEnumValue
    private final String typeCode;

    FieldTypeEnum(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
