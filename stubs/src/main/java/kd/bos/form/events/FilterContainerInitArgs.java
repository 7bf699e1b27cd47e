// Stand-in for the host: a list's filter panel is being set up; its columns by field.
package kd.bos.form.events;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {

    private final Map<String, FilterColumn> columns = new LinkedHashMap<>();

    public FilterColumn getFilterColumn(String fieldName) {
        return columns.computeIfAbsent(fieldName, FilterColumn::new);
    }

    public Collection<FilterColumn> getFilterColumns() {
        return columns.values();
    }
}
