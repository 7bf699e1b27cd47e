// Stand-in for the host: the filter columns of an entity: its header fields with their captions.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Offers only header fields with an alias, skipping entries, as maps of fieldName and caption.
 */
public class EntityTypeUtil {

    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty property : parameter.getEntityType().getProperties()) {
            if (!(property instanceof EntryProp) && property.getAlias() != null) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", property.getName());
                column.put("caption", property.getDisplayName().getLocaleValue());
                columns.add(column);
            }
        }
        return columns;
    }
}
