package kd.scmc.scmdi.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Client styles of controls.
 */
public final class StyleUtils {

    private StyleUtils() {
    }

    /**
     * The style of a cell: its background, text and border colours.
     */
    public static Map<String, Object> getColorMap(String backColor, String foreColor, String borderColor) {
        Map<String, Object> style = new HashMap<>(3);
        style.put("backColor", backColor);
        style.put("foreColor", foreColor);
        style.put("borderColor", borderColor);
        return style;
    }
}
