// Stand-in for the host: one sort key of a list: a field and its direction.
package kd.bos.list;

import kd.bos.entity.filter.SortType;

public class FieldSort {

    private final String fieldName;
    private final SortType sortType;

    public FieldSort(String fieldName, SortType sortType) {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }

    @Override
    public String toString() {
        return fieldName + " " + sortType.name().toLowerCase();
    }
}
