// Stand-in for the host: turns a filter grid's condition into [a formula the formula engine evaluates, a readable text].
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import standin.Store;

/**
 * Builds the formula and readable text from the rows in order: number and boolean values go bare,
 * all-digit base-data values go bare, others are quoted.
 */
public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** Checks that every row names a field of the entity. */
    public void buildFilter(boolean ignoreEmptyValue) {
        // ignoreEmptyValue is never read; rows are only checked for a known field.
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (entityType.findProperty(row.getFieldName()) == null) {
                throw new IllegalArgumentException("No field " + row.getFieldName() + " on " + entityType.getName());
            }
        }
    }

    /** [formula, readable text]: one "field op value" segment a row, joined by "  and  " / "  or  ". */
    public String[] buildFilterScript() {
        List<SimpleFilterRow> rows = condition.getFilterRow();
        StringBuilder formula = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            IDataEntityProperty property = entityType.findProperty(row.getFieldName());
            boolean number = property instanceof DecimalProp || property instanceof IntegerProp || property instanceof LongProp;
            String literal = number || property instanceof BooleanProp ? row.getValue()
                    : property instanceof BasedataProp && row.getValue().matches("\\d+") ? row.getValue() : "'" + row.getValue() + "'";
            formula.append(row.getLeftBracket()).append(row.getFieldName()).append(' ').append(row.getCompareType()).append(' ')
                    .append(literal).append(row.getRightBracket());
            text.append(row.getLeftBracket()).append(property.getDisplayName().getLocaleValue()).append(' ').append(row.getCompareType())
                    .append(' ').append(display(property, row.getValue())).append(row.getRightBracket());
            if (i < rows.size() - 1) {
                // A row's logic "0" joins it to the next with and, any other value with or; the
                // last row's logic is unused.
                String joiner = "0".equals(row.getLogic()) ? "  and  " : "  or  ";
                formula.append(joiner);
                text.append(joiner);
            }
        }
        return new String[]{formula.toString(), text.toString()};
    }

    private static String display(IDataEntityProperty property, String value) {
        if (property instanceof BasedataProp) {
            DynamicObject record = Store.get().load(((BasedataProp) property).getBaseEntityId(), value);
            if (record != null && record.containsProperty("name")) {
                return record.getString("name");
            }
        }
        return value;
    }

}
