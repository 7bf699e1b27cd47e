/*
 * Reads one property value from a single data row by wrapping the row in a platform row model,
 * returning null when there is no row or the metadata has no such property.
 */
package kd.scmc.scmdi.form.common.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;

public class DymUtils {

    public static Object getPropValue(MainEntityType mainEntityType, DynamicObject entryEntity, String propName) {
        if (null == entryEntity) {
            return null;
        } else if (null == RowDataModel.findProperty(mainEntityType, propName)) {
            return null;
        } else {
            final IDataEntityType entryType = entryEntity.getDataEntityType();
            // A row typed by its own main entity type is read with that metadata; any other row
            // falls back to the caller's.
            MainEntityType meta = entryType instanceof MainEntityType ? (MainEntityType)entryType : mainEntityType;
            RowDataModel rowDataModel = new RowDataModel(entryType.getName(), meta);
            rowDataModel.setRowContext(entryEntity);
            return rowDataModel.getValue(propName);
        }
    }
}
