/*
 * Holds nine figures for a process card: three current values, total hours, average hours and run
 * count, and for each of them a year-on-year and a period-on-period rate. No value is derived
 * here; the setters store what callers compute, and any field stays null until set.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;

/**
 * 流程数字卡片: total and average hours and run count, with their rates in whole percent.
 */
public class OtcDigitalCardInfo {

    /**
     * totalTime, avgTime and runTime are the current window's values that the six rate fields are
     * named after.
     */
    private BigDecimal totalTime;
    private BigDecimal avgTime;
    private BigDecimal runTime;
    /**
     * Each yoy rate matches the current field in its name, for example yoyAvgTimeRate with
     * avgTime.
     */
    private BigDecimal yoyTotalTimeRate;
    private BigDecimal yoyAvgTimeRate;
    private BigDecimal yoyRunTimeRate;
    /**
     * The qoq rates pair with the current fields in the same way.
     */
    private BigDecimal qoqTotalTimeRate;
    private BigDecimal qoqAvgTimeRate;
    private BigDecimal qoqRunTimeRate;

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

    public BigDecimal getRunTime() {
        return runTime;
    }

    public void setRunTime(BigDecimal runTime) {
        this.runTime = runTime;
    }

    public BigDecimal getYoyTotalTimeRate() {
        return yoyTotalTimeRate;
    }

    public void setYoyTotalTimeRate(BigDecimal yoyTotalTimeRate) {
        this.yoyTotalTimeRate = yoyTotalTimeRate;
    }

    public BigDecimal getYoyAvgTimeRate() {
        return yoyAvgTimeRate;
    }

    public void setYoyAvgTimeRate(BigDecimal yoyAvgTimeRate) {
        this.yoyAvgTimeRate = yoyAvgTimeRate;
    }

    public BigDecimal getYoyRunTimeRate() {
        return yoyRunTimeRate;
    }

    public void setYoyRunTimeRate(BigDecimal yoyRunTimeRate) {
        this.yoyRunTimeRate = yoyRunTimeRate;
    }

    public BigDecimal getQoqTotalTimeRate() {
        return qoqTotalTimeRate;
    }

    public void setQoqTotalTimeRate(BigDecimal qoqTotalTimeRate) {
        this.qoqTotalTimeRate = qoqTotalTimeRate;
    }

    public BigDecimal getQoqAvgTimeRate() {
        return qoqAvgTimeRate;
    }

    public void setQoqAvgTimeRate(BigDecimal qoqAvgTimeRate) {
        this.qoqAvgTimeRate = qoqAvgTimeRate;
    }

    public BigDecimal getQoqRunTimeRate() {
        return qoqRunTimeRate;
    }

    public void setQoqRunTimeRate(BigDecimal qoqRunTimeRate) {
        this.qoqRunTimeRate = qoqRunTimeRate;
    }
}
