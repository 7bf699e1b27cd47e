// Stand-in for the host: a DataSet over rows held in memory.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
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
}
