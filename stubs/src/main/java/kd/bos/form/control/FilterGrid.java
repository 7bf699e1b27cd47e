// Stand-in for the host: a filter grid: the entity and columns it offers and the condition the user made (set it as JSON).
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control implements standin.Input {

    private final FilterGridState filterGridState = new FilterGridState();

    /** What the user entered in the grid. */
    public static class FilterGridState {
        private FilterCondition filterCondition;

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /** Shows a condition; anything else (an empty list, null) clears the grid. */
    public void SetValue(Object value) {
        filterGridState.filterCondition = value instanceof FilterCondition ? (FilterCondition) value : null;
        record("condition", filterGridState.filterCondition == null ? null : SerializationUtils.toJsonString(filterGridState.filterCondition));
    }

    public void setEntityNumber(String entityNumber) {
        record("entity", entityNumber);
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        record("columns", columns);
    }

    @Override
    public void input(String text) {
        SetValue(SerializationUtils.fromJsonString(text, FilterCondition.class));
    }
}
