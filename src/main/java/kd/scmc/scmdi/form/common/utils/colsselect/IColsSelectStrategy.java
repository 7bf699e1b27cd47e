/*
 * Defines how entity properties become field-selection tree nodes: implementations supply
 * buildHeadPropNode, while the defaults filter properties, create TreeNodes, derive a type label
 * for each node and attach length and entry data to it.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;

import org.apache.commons.lang3.StringUtils;

public interface IColsSelectStrategy {

    /**
     * Exposed through getPropertyMaxLevel so an implementation can override it.
     */
    Integer PROPERTY_MAX_LEVEL = 6;
    /**
     * Only properties with a non-blank alias pass.
     */
    default boolean fixedFilter(IDataEntityProperty pro) {
        return StringUtils.isNotBlank(pro.getAlias());
    }

    default TreeNode getTreeNode(String parentId, String id, String text) {
        return new TreeNode(parentId, id, text);
    }

    /**
     * MetaHelper calls this once for each entity field that has a parent type.
     */
    void buildHeadPropNode(PropertyNode root, IDataEntityProperty pro);
    /**
     * Basedata gives the referenced entity id, datetime gives the date pattern, a primary key
     * gives a localized main-entity or entry key label, and anything else its full class name. A
     * null prop returns ""; an empty label, such as a primary key whose parent is neither entity
     * kind, falls back to the simple class name.
     */
    default String getTreeNodeProType(IDataEntityProperty prop) {
        if (prop == null) return "";
        String treeNodeType = null;
        if (prop instanceof BasedataProp){
            treeNodeType = ((BasedataProp) prop).getBaseEntityId();
        } else if (prop instanceof DateTimeProp) {
            treeNodeType = ((SimpleDateFormat)((DateTimeProp) prop).getDateFormat()).toPattern();
        } else if (prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isPrimaryKey()) {
            IDataEntityType parentType = prop.getParent();
            if (parentType instanceof MainEntityType){
                treeNodeType = ResManager.loadKDString("主实体主键", "IColsSelectStrategy_0", "scmc-scmdi-form",
                        new Object[0]);
            } else if (parentType instanceof EntryType){
                treeNodeType = ResManager.loadKDString("分录主键", "IColsSelectStrategy_1", "scmc-scmdi-form",
                        new Object[0]);
            }
        }else
        {
            treeNodeType = prop.getClass().getTypeName();
        }
        return StringUtils.isEmpty(treeNodeType) ? prop.getClass().getSimpleName() : treeNodeType;
    }

    /**
     * Replaces the node's data; non-text fields get lengths 0, and head fields get entry key and
     * name "-", e.g. {minlength:0, maxlength:0, entrykey:"-", entryname:"-", fieldName:name}.
     */
    default void setTxtFieldLenAndEntryKey(TreeNode treeNode, IDataEntityProperty field) {

        int minLength = field instanceof TextProp ? ((TextProp) field).getMinLenth() : 0;
        int maxLength = field instanceof TextProp ? ((TextProp) field).getMaxLenth() : 0;

        Map<String,String> entityTypeMap = DataSourceConfigHelper.getEntityTypeMap(field);
        // getEntityTypeMap puts exactly one pair in the map, so next() has an element.
        Map.Entry<String, String> entityType = entityTypeMap.entrySet().iterator().next();
        String entryKey = entityType.getKey();
        String entryName = entityType.getValue();

        Map<String, Object> data = new HashMap<String, Object>(16);
        data.put("minlength", minLength);
        data.put("maxlength", maxLength);
        data.put("entrykey", entryKey);
        data.put("entryname", entryName);
        data.put("fieldName",field.getName());
        treeNode.setData(data);
    }
    default int getPropertyMaxLevel() {
        return PROPERTY_MAX_LEVEL;
    }
}
