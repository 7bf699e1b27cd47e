// Stand-in for the host: rows from a query, read once from the front; copy() reads them again.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    DataSet copy();

    @Override
    void close();
}
