// Stand-in for the host: a DataSet over rows held in memory.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class ListDataSet implements DataSet {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int position;

    public ListDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    /** A row of values in the order of the row meta's fields. */
    public static class ArrayRow implements Row {
        private final RowMeta meta;
        private final Object[] values;

        public ArrayRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values[meta.getFieldIndex(field)];
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public String getString(String field) {
            return Values.text(get(field));
        }

        @Override
        public Long getLong(String field) {
            return get(field) == null ? null : Values.toLong(get(field));
        }

        @Override
        public Integer getInteger(String field) {
            return get(field) == null ? null : (int) Values.toLong(get(field));
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return get(field) == null ? null : Values.toDecimal(get(field));
        }

        @Override
        public Date getDate(String field) {
            return Values.toDate(get(field));
        }
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new ArrayRow(rowMeta, rows.get(position++));
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(rowMeta, new ArrayList<>(rows.subList(position, rows.size())));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return ListDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return ListDataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        position = rows.size();
    }

    private List<Object[]> rest() {
        return new ArrayList<>(rows.subList(position, rows.size()));
    }

    /** A value as a group key: numbers by their value, whatever their type and scale. */
    public static String key(Object value) {
        return Values.text(value instanceof Number ? Values.toDecimal(value).stripTrailingZeros() : value);
    }

    @Override
    public GroupbyDataSet groupBy(String... fields) {
        return new GroupbyDataSet(rowMeta, rest(), fields);
    }

    @Override
    public DataSet union(DataSet other) {
        List<Object[]> all = rest();
        for (Row row : other) {
            Object[] values = new Object[rowMeta.getFields().length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            all.add(values);
        }
        return new ListDataSet(rowMeta, all);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(parts[0]);
            Comparator<Object[]> next = (a, b) -> Values.compare(a[index], b[index]);
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        List<Object[]> sorted = rest();
        sorted.sort(order);
        return new ListDataSet(rowMeta, sorted);
    }

    @Override
    public DataSet addField(String expression, String alias) {
        List<String> names = new ArrayList<>(java.util.Arrays.asList(rowMeta.getFieldNames()));
        names.add(alias);
        return compute(names, java.util.Collections.singletonList(new String[]{expression, alias}), true);
    }

    @Override
    public DataSet select(String... items) {
        List<String[]> selected = new ArrayList<>();
        for (String item : items) {
            selected.addAll(Query.selectItems(item));
        }
        List<String> names = new ArrayList<>();
        selected.forEach(item -> names.add(item[1]));
        return compute(names, selected, false);
    }

    /** Rows of the expressions' values, after the row's own values when kept. */
    private DataSet compute(List<String> names, List<String[]> expressions, boolean keep) {
        List<Object[]> computed = new ArrayList<>();
        for (Object[] row : rest()) {
            Object[] values = new Object[names.size()];
            int at = keep ? row.length : 0;
            System.arraycopy(row, 0, values, 0, at);
            for (String[] expression : expressions) {
                values[at++] = Expr.eval(expression[0], name -> row[rowMeta.getFieldIndex(name)]);
            }
            computed.add(values);
        }
        return new ListDataSet(new RowMeta(names), computed);
    }

    @Override
    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    @Override
    public int count(String field, boolean distinct) {
        int index = rowMeta.getFieldIndex(field);
        Set<String> values = new HashSet<>();
        int count = 0;
        for (Object[] row : rest()) {
            if (row[index] != null && (!distinct || values.add(key(row[index])))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }
}
