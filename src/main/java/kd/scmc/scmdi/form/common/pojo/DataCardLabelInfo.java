/*
 * Carries the setup for one data card label as plain strings. These are the field holding the main
 * value and, for the period-on-period and the year-on-year comparison alike, the field holding the
 * change plus one icon for a rise and one for a fall. The class only stores and returns these
 * values; nothing is checked, and every one stays null until set.
 */
package kd.scmc.scmdi.form.common.pojo;

/**
 * 标签使用字段
 *
 */
public class DataCardLabelInfo {
    /**
     * 核心字段
     */
    private String dataField;

    /**
     * 环比上升图标
     */
    private String QOQIncreaseIcon;

    /**
     * 环比降低图标
     */
    private String QOQDeclineIcon;

    /**
     * 环比字段
     */
    private String QOQField;

    /**
     * 同比上升图标
     */
    private String YOYIncreaseIcon;

    /**
     * 同比降低图标
     */
    private String YOYDeclineIcon;

    /**
     * 同比字段
     */
    private String YOYField;

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    /**
     * Which of the two icons to show is left to the caller; no comparison logic lives here.
     */
    public String getQOQIncreaseIcon() {
        return QOQIncreaseIcon;
    }

    public void setQOQIncreaseIcon(String QOQIncreaseIcon) {
        this.QOQIncreaseIcon = QOQIncreaseIcon;
    }

    public String getQOQDeclineIcon() {
        return QOQDeclineIcon;
    }

    public void setQOQDeclineIcon(String QOQDeclineIcon) {
        this.QOQDeclineIcon = QOQDeclineIcon;
    }

    public String getYOYIncreaseIcon() {
        return YOYIncreaseIcon;
    }

    public void setYOYIncreaseIcon(String YOYIncreaseIcon) {
        this.YOYIncreaseIcon = YOYIncreaseIcon;
    }

    public String getYOYDeclineIcon() {
        return YOYDeclineIcon;
    }

    public void setYOYDeclineIcon(String YOYDeclineIcon) {
        this.YOYDeclineIcon = YOYDeclineIcon;
    }

    public String getQOQField() {
        return QOQField;
    }

    public void setQOQField(String QOQField) {
        this.QOQField = QOQField;
    }

    public String getYOYField() {
        return YOYField;
    }

    public void setYOYField(String YOYField) {
        this.YOYField = YOYField;
    }
}
