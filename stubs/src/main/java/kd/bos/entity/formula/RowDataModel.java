// Stand-in for the host: reads a formula's variables from one row (a record or entry row) of an entity.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class RowDataModel {

    private final String entryName;
    private final MainEntityType mainEntityType;
    private DynamicObject rowContext;

    public RowDataModel(String entryName, MainEntityType mainEntityType) {
        this.entryName = entryName;
        this.mainEntityType = mainEntityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    /** The value of a field, or of a dotted path through base data. */
    public Object getValue(String propName) {
        return rowContext.get(propName);
    }

    /** The property a (dotted) field name starts with, or null. */
    public static IDataEntityProperty findProperty(MainEntityType mainEntityType, String propName) {
        return mainEntityType.findProperty(propName.split("\\.")[0]);
    }
}
