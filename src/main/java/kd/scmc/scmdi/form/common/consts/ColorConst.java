/*
 * Holds style values as public static final strings: nine hex colors written as # plus six hex
 * digits, and one CSS border shorthand giving width, line style and color.
 */
package kd.scmc.scmdi.form.common.consts;

/**
 * Each value is a compile-time constant, which Java copies into the classes that read it, so
 * changing one takes effect there only after those callers are recompiled.
 */
public class ColorConst {

    /**
     * 基础色：白色
     */
    public static final String  WHITE_COLOR = "#ffffff";


    /**
     * 基础色：淡蓝色
     */
    public static final String BABY_BLUE_COLOR = "#5582F3";


    /**
     * 基础色：深灰色
     */
    public static final String DARK_GREY_COLOR = "#666666";


    /**
     * 基础色：橙红色
     */
    public static final String ORANGE_RED_COLOR = "#ED812B";


    /**
     * 基础色：中浅灰色
     */
    public static final String LIGHT_GREY_COLOR = "#B2B2B2";

    /**
     * 底部边框样式：1px 浅灰色实线
     */
    public static final String BOTTOM_BORDER_STYLE = "1px solid #E5E5E5";

    /**
     * 基础色：中灰色
     */
    public static final String MEDIUM_GREY_COLOR = "#BBBBBB";

    /**
     * 基础色：绿色
     */
    public static final String GREEN_COLOR = "#26B175";

    /**
     * 基础色：默认的字体颜色
     */
    public static final String DEFAULT_FONT_COLOR = "#212121";


    /**
     * 基础色：背景颜色
     */
    public static final String BACKGROUND_COLOR = "#F6F6F6";
}
