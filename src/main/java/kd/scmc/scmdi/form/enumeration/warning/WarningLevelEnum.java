package kd.scmc.scmdi.form.enumeration.warning;

import java.util.Arrays;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 预警级别: the stored values of warninglevel; a higher value is a higher level.
 */
public enum WarningLevelEnum {

    HIGH(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelEnum_0", "高"), "3"),

    MID(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelEnum_1", "中"), "2"),

    LOW(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelEnum_2", "低"), "1");

    private final MultiLangEnumBridge descBridge;

    private final String value;

    WarningLevelEnum(MultiLangEnumBridge descBridge, String value) {
        this.descBridge = descBridge;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return descBridge.loadKDString();
    }

    /**
     * The description of a stored level; the value itself when no level has it.
     */
    public static String getDescByValue(String value) {
        return Arrays.stream(values()).filter(level -> level.value.equals(value)).findFirst()
                .map(WarningLevelEnum::getDesc).orElse(value);
    }
}
