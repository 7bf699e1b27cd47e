/*
 * Plain holder of two mutable fields set by callers; neither is checked, and either stays null
 * until set.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * ABC分析: an item's purchase amount and its ABC group.
 */
public class AbcAnalysisInfo {

    private String group;
    private BigDecimal amount;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
