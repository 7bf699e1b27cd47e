/*
 * Compares how long a warning has existed against a threshold in hours or days, and formats that
 * threshold for display. The elapsed time is measured from the record's "createtime" to the
 * current clock.
 */
package kd.scmc.scmdi.form.handler.upgrade;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.scmc.scmdi.business.judge.core.CompareContext;
import kd.scmc.scmdi.business.judge.core.JudgeRuleHandler;

/**
 * 预警出现时长
 */
public class DurationHandler extends JudgeRuleHandler {

    public String formatDisplayValue(final Map<String, Object> returnValue) {
        final String timeUnit = (String) returnValue.get("time_unit");
        // Any time_unit other than "HOUR" is labelled as days; a missing unit throws.
        return returnValue.get("duration") + (timeUnit.equals("HOUR") ? ResManager.loadKDString("小时", "DurationHandler_HOUR", "scmc-scmdi-form") : ResManager.loadKDString("天", "DurationHandler_DAY", "scmc-scmdi-form"));
    }

    public boolean greaterThan(final CompareContext compareContext, final Map<String, Object> valueMap) {
        return getSubtract(compareContext, valueMap) > 0;
    }

    public boolean greaterEqualsThan(final CompareContext compareContext, final Map<String, Object> valueMap) {
        return getSubtract(compareContext, valueMap) >= 0;
    }

    private long getSubtract(final CompareContext compareContext, final Map<String, Object> valueMap) {
        final Date createTime = compareContext.getDefaultContextObject().getDate("createtime");
        // Elapsed milliseconds since creation; a null createtime throws here.
        final long duration = new Date().getTime() - createTime.getTime();
        final int durationValue = ((Double) valueMap.get("duration")).intValue();
        final String timeUnit = (String) valueMap.get("time_unit");
        // Only the exact string "HOUR" selects hours; every other value falls back to days.
        final TimeUnit unit = timeUnit.equals("HOUR") ? TimeUnit.HOURS : TimeUnit.DAYS;
        final long threshold = unit.toMillis(durationValue);
        // Example: threshold 2.0 HOUR is 7,200,000 ms; a warning created three hours ago has
        // 10,800,000 ms elapsed, giving 3,600,000, so both comparisons are true.
        return duration - threshold;
    }
}
