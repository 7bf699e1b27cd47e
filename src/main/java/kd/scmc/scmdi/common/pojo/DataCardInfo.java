/*
 * Extends the single-window card with six rates, one year-on-year and one period-on-period rate
 * for each of the three inherited figures; nothing is computed here.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 数据卡片: the three figures with their year-on-year and period-on-period rates in percent; null shows "--".
 */
public class DataCardInfo extends SingleDataCardInfo {

    /**
     * Each rate pairs with the inherited figure of the same ordinal, firstDataYoy with firstData
     * and so on.
     */
    private BigDecimal firstDataYoy;
    private BigDecimal secondDataYoy;
    private BigDecimal thirdDataYoy;
    /**
     * The Qoq rates pair the same way, against the preceding period.
     */
    private BigDecimal firstDataQoq;
    private BigDecimal secondDataQoq;
    private BigDecimal thirdDataQoq;

    public BigDecimal getFirstDataYoy() {
        return firstDataYoy;
    }

    public void setFirstDataYoy(BigDecimal firstDataYoy) {
        this.firstDataYoy = firstDataYoy;
    }

    public BigDecimal getSecondDataYoy() {
        return secondDataYoy;
    }

    public void setSecondDataYoy(BigDecimal secondDataYoy) {
        this.secondDataYoy = secondDataYoy;
    }

    public BigDecimal getThirdDataYoy() {
        return thirdDataYoy;
    }

    public void setThirdDataYoy(BigDecimal thirdDataYoy) {
        this.thirdDataYoy = thirdDataYoy;
    }

    public BigDecimal getFirstDataQoq() {
        return firstDataQoq;
    }

    public void setFirstDataQoq(BigDecimal firstDataQoq) {
        this.firstDataQoq = firstDataQoq;
    }

    public BigDecimal getSecondDataQoq() {
        return secondDataQoq;
    }

    public void setSecondDataQoq(BigDecimal secondDataQoq) {
        this.secondDataQoq = secondDataQoq;
    }

    public BigDecimal getThirdDataQoq() {
        return thirdDataQoq;
    }

    public void setThirdDataQoq(BigDecimal thirdDataQoq) {
        this.thirdDataQoq = thirdDataQoq;
    }
}
