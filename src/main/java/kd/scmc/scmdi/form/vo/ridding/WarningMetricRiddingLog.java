/*
 * One log entry holding its creation time as text and the metric fields recorded for it.
 */
package kd.scmc.scmdi.form.vo.ridding;

import java.util.List;

/**
 * @ClassName : WarningMetricRiddingLog
 */

public class WarningMetricRiddingLog {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly as well as through the accessors.
     */
    String createTime;
    List<RiddingLogMetricField> riddingLogMetricFields;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<RiddingLogMetricField> getRiddingLogMetricFields() {
        return riddingLogMetricFields;
    }

    public void setRiddingLogMetricFields(List<RiddingLogMetricField> riddingLogMetricFields) {
        this.riddingLogMetricFields = riddingLogMetricFields;
    }
}
