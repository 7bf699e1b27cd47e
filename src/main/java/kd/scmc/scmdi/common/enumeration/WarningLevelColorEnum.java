package kd.scmc.scmdi.common.enumeration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 预警级别颜色: a stored warning level, its title and the colour it is shown in.
 */
public enum WarningLevelColorEnum {

    HIGH(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelColorEnum_0", "高"), "3", "#F57582"),

    MID(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelColorEnum_1", "中"), "2", "#ED812B"),

    LOW(new MultiLangEnumBridge("scmc-scmdi-form", "WarningLevelColorEnum_2", "低"), "1", "#5582F3");

    private final MultiLangEnumBridge titleBridge;

    private final String value;

    private final String color;

    WarningLevelColorEnum(MultiLangEnumBridge titleBridge, String value, String color) {
        this.titleBridge = titleBridge;
        this.value = value;
        this.color = color;
    }

    /**
     * The title of a stored level; the level itself when no constant has it.
     */
    public static String getTitle(String level) {
        return Arrays.stream(values()).filter(info -> info.value.equals(level)).findFirst()
                .map(info -> info.titleBridge.loadKDString()).orElse(level);
    }

    /**
     * The foreground style of a level, looked up by its title (the card keeps the title); empty for an unknown one.
     */
    public static Map<String, Object> getCustomProperties(String title) {
        Map<String, Object> properties = new HashMap<>(1);
        Arrays.stream(values()).filter(info -> info.titleBridge.loadKDString().equals(title)).findFirst()
                .ifPresent(info -> properties.put("fc", info.color));
        return properties;
    }
}
