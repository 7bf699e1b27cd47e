/*
 * Holds one supplier's entry for a ranking card: a name, an amount and a rate, all set by callers
 * without checks.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 供应商采购排名: a supplier's purchase amount and its timely receipt rate in percent.
 */
public class SupplierRankingInfo {

    private String supplierName;
    private BigDecimal amount;
    /**
     * Stored as given, with no rounding or range check.
     */
    private BigDecimal rate;

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
