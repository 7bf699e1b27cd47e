/*
 * Holds one month's figures for a sales chart: a month label and three amounts set by callers; no
 * scaling or percentage is computed here.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 月度销售: a month's sales and receipts in ten-thousands and the receipt percentage.
 */
public class SaleAmountInfo {

    /**
     * A month label as text, in whatever format the caller supplies.
     */
    private String month;
    private BigDecimal curTotalAllAmount;
    private BigDecimal receiptAllAmount;
    /**
     * Stored as given; it is not checked against the two amounts.
     */
    private BigDecimal receiptPercent;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public BigDecimal getCurTotalAllAmount() {
        return curTotalAllAmount;
    }

    public void setCurTotalAllAmount(BigDecimal curTotalAllAmount) {
        this.curTotalAllAmount = curTotalAllAmount;
    }

    public BigDecimal getReceiptAllAmount() {
        return receiptAllAmount;
    }

    public void setReceiptAllAmount(BigDecimal receiptAllAmount) {
        this.receiptAllAmount = receiptAllAmount;
    }

    public BigDecimal getReceiptPercent() {
        return receiptPercent;
    }

    public void setReceiptPercent(BigDecimal receiptPercent) {
        this.receiptPercent = receiptPercent;
    }
}
