/*
 * Decides whether the duplicate count of the current record has reached the noise-reduction count
 * set in the rule entry. Both comparisons share one difference. Example: count 5 and setting 3.0
 * give 2, so both are true.
 */
package kd.scmc.scmdi.form.handler.upgrade;

import java.util.Map;

import kd.scmc.scmdi.business.judge.core.CompareContext;
import kd.scmc.scmdi.business.judge.core.JudgeRuleHandler;

/**
 * 重复次数 &gt;= 降噪次数
 */
public class DuplicatedCountHandler extends JudgeRuleHandler {

    public boolean greaterThan(final CompareContext compareContext, final Map<String, Object> valueMap) {
        return getSubtract(compareContext, valueMap) > 0;
    }

    public boolean greaterEqualsThan(final CompareContext compareContext, final Map<String, Object> valueMap) {
        return getSubtract(compareContext, valueMap) >= 0;
    }

    private long getSubtract(final CompareContext compareContext, final Map<String, Object> valueMap) {
        // The rule value must be a Double and is truncated, so 3.9 compares as 3.
        return compareContext.getDefaultContextObject().getInt("duplicated_count") - ((Double) valueMap.get("ridding_count")).intValue();
    }
}
