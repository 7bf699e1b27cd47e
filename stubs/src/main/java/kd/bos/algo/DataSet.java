// Stand-in for the host: rows from a query, read once from the front; copy() reads them again.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    DataSet copy();

    @Override
    void close();

    /** Groups the rows by the fields (no field: one group of all rows). */
    GroupbyDataSet groupBy(String... fields);

    DataSet union(DataSet other);

    /** Sorts by the fields, each optionally followed by "desc". */
    DataSet orderBy(String[] fields);

    /** Adds a field computed by an expression over the row's fields. */
    DataSet addField(String expression, String alias);

    /** Selects fields and expressions ("a + b as c"); an item may hold several, comma separated. */
    DataSet select(String... items);

    JoinDataSet leftJoin(DataSet right);

    /** The rows left whose field is not null (distinct: their distinct values). */
    int count(String field, boolean distinct);

    boolean isEmpty();
}
