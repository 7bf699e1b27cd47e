// Stand-in for the host: a left join of two DataSets on pairs of fields that compare equal.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ListDataSet;
import standin.Values;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    public JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** Each left row with every matching right row; a left row with none gets nulls for the right fields. */
    public DataSet finish() {
        List<Row> rights = new ArrayList<>();
        right.forEach(rights::add);
        List<Object[]> rows = new ArrayList<>();
        for (Row row : left) {
            boolean matched = false;
            for (Row other : rights) {
                if (on.stream().allMatch(pair -> Values.same(row.get(pair[0]), other.get(pair[1])))) {
                    rows.add(joined(row, other));
                    matched = true;
                }
            }
            if (!matched) {
                rows.add(joined(row, null));
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(leftFields));
        names.addAll(Arrays.asList(rightFields));
        return new ListDataSet(new RowMeta(names), rows);
    }

    private Object[] joined(Row row, Row other) {
        Object[] values = new Object[leftFields.length + rightFields.length];
        for (int i = 0; i < leftFields.length; i++) {
            values[i] = row.get(leftFields[i]);
        }
        for (int i = 0; i < rightFields.length; i++) {
            values[leftFields.length + i] = other == null ? null : other.get(rightFields[i]);
        }
        return values;
    }
}
