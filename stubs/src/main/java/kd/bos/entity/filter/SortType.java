// Stand-in for the host: a sort direction.
package kd.bos.entity.filter;

public enum SortType {
    ASC, DESC
}
