/*
 * Holds one row of a warning upgrade condition: left bracket, selected field, comparator, selected
 * value, right bracket, and the logical operator that joins it to the next row. It only stores
 * these parts; nothing here builds or evaluates an expression from them. As in WarningRule,
 * optionJson is deprecated and paired with a newer optionJsonTag field.
 */
package kd.scmc.scmdi.form.vo.warning;

import kd.scmc.scmdi.business.judge.core.LogicalOperator;

public class WarningUpgradeRule {

    private String bracketLeft;
    private String fieldSelect;
    private String comparator;
    private String valueSelect;
    private String bracketRight;
    /**
     * Unlike the other row parts, which are free strings, the connector uses the LogicalOperator
     * type from the judge core package.
     */
    private LogicalOperator logicalOperator;

    /**
     * 筛选选项
     */
    @Deprecated
    private String optionJson;
    /**
     * Newer counterpart of the deprecated optionJson; it is kept as a raw string, and this class
     * never parses it or copies it from optionJson.
     */
    private String optionJsonTag;

    public String getOptionJsonTag() {
        return optionJsonTag;
    }

    public void setOptionJsonTag(String optionJsonTag) {
        this.optionJsonTag = optionJsonTag;
    }

    public String getBracketLeft() {
        return bracketLeft;
    }

    public void setBracketLeft(String bracketLeft) {
        this.bracketLeft = bracketLeft;
    }

    public String getFieldSelect() {
        return fieldSelect;
    }

    public void setFieldSelect(String fieldSelect) {
        this.fieldSelect = fieldSelect;
    }

    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public String getValueSelect() {
        return valueSelect;
    }

    public void setValueSelect(String valueSelect) {
        this.valueSelect = valueSelect;
    }

    public String getBracketRight() {
        return bracketRight;
    }

    public void setBracketRight(String bracketRight) {
        this.bracketRight = bracketRight;
    }

    public LogicalOperator getLogicalOperator() {
        return logicalOperator;
    }

    public void setLogicalOperator(LogicalOperator logicalOperator) {
        this.logicalOperator = logicalOperator;
    }

    @Deprecated
    public String getOptionJson() {
        return optionJson;
    }

    @Deprecated
    public void setOptionJson(String optionJson) {
        this.optionJson = optionJson;
    }

}
