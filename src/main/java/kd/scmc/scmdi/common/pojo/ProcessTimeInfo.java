package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 流程耗时: total and average hours and the count of finished runs in a window.
 */
public class ProcessTimeInfo {

    private BigDecimal totalTime;
    private BigDecimal avgTime;
    private BigDecimal count;

    public BigDecimal getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(BigDecimal totalTime) {
        this.totalTime = totalTime;
    }

    public BigDecimal getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(BigDecimal avgTime) {
        this.avgTime = avgTime;
    }

    public BigDecimal getCount() {
        return count;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }
}
