package kd.scmc.scmdi.common.vo.bos;

import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicEnumValue;

/**
 * Enabled state of base data, as stored in its enable field.
 */
public enum UseStatusEnum {

    /**
     * 禁用
     */
    DISABLED("0"),

    /**
     * 可用
     */
    ENABLED("1");

    @DynamicEnumValue
    private final String value;

    UseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
