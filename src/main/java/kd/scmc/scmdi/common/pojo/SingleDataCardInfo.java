/*
 * Base card holding three figures of one window; DataCardInfo extends it, so a field added here
 * becomes part of both cards.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 单周期数据卡片: the three figures of one window; null when there is none.
 */
public class SingleDataCardInfo {

    /**
     * The first, second and third figures keep a fixed order that the subclass's rate fields
     * follow.
     */
    private BigDecimal firstData;
    private BigDecimal secondData;
    private BigDecimal thirdData;

    public BigDecimal getFirstData() {
        return firstData;
    }

    public void setFirstData(BigDecimal firstData) {
        this.firstData = firstData;
    }

    public BigDecimal getSecondData() {
        return secondData;
    }

    public void setSecondData(BigDecimal secondData) {
        this.secondData = secondData;
    }

    public BigDecimal getThirdData() {
        return thirdData;
    }

    public void setThirdData(BigDecimal thirdData) {
        this.thirdData = thirdData;
    }
}
