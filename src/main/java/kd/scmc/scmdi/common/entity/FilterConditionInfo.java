package kd.scmc.scmdi.common.entity;

import java.util.List;

/**
 * The filter conditions of an inventory-turnover analysis: cost-accounting org and cost account, the ids and names
 * of the periods shown, the ids of the periods they are compared with (period on period, year on year), and the
 * analysis models that hold the figures (per org, and per org group).
 */
public class FilterConditionInfo {

    private Long calOrg;
    private Long costAccount;
    private List<Long> period;
    private List<String> periodName;
    private List<Long> qoqPeriod;
    private List<Long> yoyPeriod;
    private String metricModel;
    private String metricModelWithGroup;

    public Long getCalOrg() {
        return calOrg;
    }

    public void setCalOrg(Long calOrg) {
        this.calOrg = calOrg;
    }

    public Long getCostAccount() {
        return costAccount;
    }

    public void setCostAccount(Long costAccount) {
        this.costAccount = costAccount;
    }

    public List<Long> getPeriod() {
        return period;
    }

    public void setPeriod(List<Long> period) {
        this.period = period;
    }

    public List<String> getPeriodName() {
        return periodName;
    }

    public void setPeriodName(List<String> periodName) {
        this.periodName = periodName;
    }

    public List<Long> getQoqPeriod() {
        return qoqPeriod;
    }

    public void setQoqPeriod(List<Long> qoqPeriod) {
        this.qoqPeriod = qoqPeriod;
    }

    public List<Long> getYoyPeriod() {
        return yoyPeriod;
    }

    public void setYoyPeriod(List<Long> yoyPeriod) {
        this.yoyPeriod = yoyPeriod;
    }

    public String getMetricModel() {
        return metricModel;
    }

    public void setMetricModel(String metricModel) {
        this.metricModel = metricModel;
    }

    public String getMetricModelWithGroup() {
        return metricModelWithGroup;
    }

    public void setMetricModelWithGroup(String metricModelWithGroup) {
        this.metricModelWithGroup = metricModelWithGroup;
    }
}
