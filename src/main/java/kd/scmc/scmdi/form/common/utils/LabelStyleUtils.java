/*
 * Builds the custom style map for a label: the foreground colour under fc and, under s then b, the
 * same one-pixel solid border on all four sides.
 */
package kd.scmc.scmdi.form.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 控件标签样式工具
 */
public class LabelStyleUtils {
    /**
     * 获取标签样式
     * @param foreGroundColor 前景色
     * @param borderColor 边框色
     * @return 控件样式
     */
    public static Map<String, Object> getLabelStyle(String foreGroundColor, String borderColor) {
        Map<String, Object> customProperties = new HashMap<>(4);

        // 前景色
        customProperties.put("fc", foreGroundColor);

        // 边框
        String border = "1px_solid_" + borderColor;
        // The border string joins the colour with underscores, so red gives 1px_solid_red, and the
        // same string is used for keys b, l, r and t.
        Map<String, Object> borderProperties = new HashMap<>(4);
        borderProperties.put("b", border);
        borderProperties.put("l", border);
        borderProperties.put("r", border);
        borderProperties.put("t", border);

        Map<String, Object> reLabelProperties = new HashMap<>(4);
        reLabelProperties.put("b", borderProperties);
        customProperties.put("s", reLabelProperties);

        return customProperties;
    }
}
