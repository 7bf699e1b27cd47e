// Stand-in for the host: the fields of a DataSet's rows, in order.
package kd.bos.algo;

import java.util.List;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(List<String> names) {
        fields = names.stream().map(Field::new).toArray(Field[]::new);
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }
}
