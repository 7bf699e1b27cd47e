/*
 * Counts from one run of a warning scheme: rows examined, warnings raised, duplicates, and the
 * duration in seconds, all as plain long values.
 */
package kd.scmc.scmdi.form.vo.warning;

/**
 * @ClassName : WarningExecuteResult
 *  预警方案执行结果
 */
public class WarningExecuteResult {
    /**
     * Primitive longs default to 0, so a result whose setters are never called reports zero for
     * every count.
     */
    private long totalDataCount;
    private long warningCount;
    private long duplicatedCount;
    private long durationInSeconds;
    public long getDurationInSeconds() {
        return durationInSeconds;
    }
    public void setDurationInSeconds(long durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
    public long getDuplicatedCount() {
        return duplicatedCount;
    }
    public void setDuplicatedCount(long duplicatedCount) {
        this.duplicatedCount = duplicatedCount;
    }

    public long getTotalDataCount() {
        return totalDataCount;
    }

    public void setTotalDataCount(long totalDataCount) {
        this.totalDataCount = totalDataCount;
    }

    public long getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(long warningCount) {
        this.warningCount = warningCount;
    }




}
