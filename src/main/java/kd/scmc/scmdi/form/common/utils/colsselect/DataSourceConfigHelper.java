/*
 * Finds which entry a property belongs to and returns a one-pair map from entry key to entry
 * display name, or "-" to "-" when the property sits on the main entity or has no entry ancestor.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;

public class DataSourceConfigHelper {


    /**
     * Walks up the parent chain and stops at the first EntryType or MainEntityType, so a property
     * inside nested entries reports its nearest entry; every return path puts exactly one pair in
     * the map.
     */
    public static Map<String,String> getEntityTypeMap(IDataEntityProperty prop){

        // A null property throws a KDBizException with a localized message.
        if (prop==null){
            String errMsg = ResManager.loadKDString("DataSourceConfigHelper.getEntityTypeKey方法的入参【prop】不能为空。", "DataSourceConfigHelper_0", "scmc-scmdi-form",
                    new Object[0]);
            throw new KDBizException(errMsg);
        }

        Map<String,String> entityTypeMap = new HashMap<>(16);
        for (IDataEntityType parentType = prop.getParent(); parentType != null; parentType = parentType.getParent()) {
            if (parentType instanceof EntryType) {
                String entityKey = parentType.getName();
                LocaleString entityNameLocalStr = parentType.getDisplayName();
                // A missing display name is stored as an empty string.
                String entityName = entityNameLocalStr == null ? "" : entityNameLocalStr.getLocaleValue();
                entityTypeMap.put(entityKey,entityName);
                return entityTypeMap;
            } else if (parentType instanceof MainEntityType) {
                entityTypeMap.put("-","-");
                return entityTypeMap;
            }
        }

        entityTypeMap.put("-","-");
        return entityTypeMap;
    }

}
