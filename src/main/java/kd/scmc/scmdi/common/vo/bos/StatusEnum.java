package kd.scmc.scmdi.common.vo.bos;

import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicEnumValue;

/**
 * Data status of a bill or base data, as stored in its status field.
 */
public enum StatusEnum {

    /**
     * 暂存
     */
    SAVED("A"),

    /**
     * 已提交
     */
    SUBMITTED("B"),

    /**
     * 已审核
     */
    AUDITED("C");

    @DynamicEnumValue
    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
