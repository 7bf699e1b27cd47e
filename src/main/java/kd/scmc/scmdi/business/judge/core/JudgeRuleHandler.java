package kd.scmc.scmdi.business.judge.core;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Judges the condition rows of one field. A subclass holds one method per comparator,
 * {@code boolean <comparator>(CompareContext, Map<String, Object>)}, which RuleEntryEditor calls by the row's
 * comparator; the map holds the values entered in the field's input form, numbers as Double.
 */
public abstract class JudgeRuleHandler {

    /**
     * The text a row shows for the entered values: the values joined with ",", numbers without trailing zeros.
     */
    public String formatDisplayValue(final Map<String, Object> returnValue) {
        return returnValue.values().stream()
                .map(value -> value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : String.valueOf(value))
                .collect(Collectors.joining(","));
    }
}
