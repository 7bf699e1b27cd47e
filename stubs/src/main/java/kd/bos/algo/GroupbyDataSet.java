// Stand-in for the host: a DataSet being grouped: one row per distinct key, in first-seen order, with the sums asked for.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ListDataSet;
import standin.Values;

public class GroupbyDataSet {

    private final RowMeta meta;
    private final List<Object[]> rows;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    public GroupbyDataSet(RowMeta meta, List<Object[]> rows, String[] keys) {
        this.meta = meta;
        this.rows = rows;
        this.keys = keys;
    }

    /** Sums the field per group; nulls are skipped, and a group of nulls sums to null. */
    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public DataSet finish() {
        List<String> names = new ArrayList<>(Arrays.asList(keys));
        names.addAll(sums);
        Map<List<String>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : rows) {
            List<String> key = new ArrayList<>();
            for (String field : keys) {
                key.add(ListDataSet.key(row[meta.getFieldIndex(field)]));
            }
            Object[] group = groups.computeIfAbsent(key, k -> new Object[names.size()]);
            for (int i = 0; i < keys.length; i++) {
                group[i] = row[meta.getFieldIndex(keys[i])];
            }
            for (int i = 0; i < sums.size(); i++) {
                Object value = row[meta.getFieldIndex(sums.get(i))];
                int at = keys.length + i;
                if (value != null) {
                    group[at] = group[at] == null ? Values.toDecimal(value) : ((BigDecimal) group[at]).add(Values.toDecimal(value));
                }
            }
        }
        return new ListDataSet(new RowMeta(names), new ArrayList<>(groups.values()));
    }
}
