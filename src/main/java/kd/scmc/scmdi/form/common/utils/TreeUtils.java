/*
 * Builds platform TreeNode objects: the of overloads make one expanded, opened leaf whose id comes
 * from its data map, and a private recursive walk turns an entity's metadata into a tree of field
 * display names. Basedata fields get the referenced entity's fields nested one level down.
 */
package kd.scmc.scmdi.form.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.MetadataServiceHelper;

public class TreeUtils {
    /**
     * With an empty map the node gets a random UUID id.
     */
    public static TreeNode of(String text){
        return of(text, new HashMap<>());
    }
    public static TreeNode of(String text, Map<String, Object> map){
        TreeNode node = new TreeNode();
        // A non-empty map's toString becomes the id, so nodes with equal maps share an id; a null
        // or empty map gets a fresh UUID.
        node.setId((map != null && !map.isEmpty()) ? map.toString() : UUID.randomUUID().toString());
        node.setLeaf(true);
        node.setText(text);
        node.setLongText(text);
        node.setExpend(true);
        node.setIsOpened(true);
        node.setData(map);
        return node;
    }
    public static TreeNode of(String text, Supplier<Map<String, Object>> supplier){
        return of(text, supplier.get());
    }

    private static TreeNode getTreeOfMeta(final String entityKey, int currentDepth) {
        // Depth 0 is the starting entity and depth 1 a basedata entity it references; anything
        // deeper returns null, so nesting stops after one level.
        if (currentDepth > 1) return null;
        MainEntityType metricEntity = MetadataServiceHelper.getDataEntityType(entityKey);
        TreeNode warningObjectNode = TreeUtils.of(metricEntity.getDisplayName().getLocaleValue());
        Set<Map.Entry<String, IDataEntityProperty>> metricFields = metricEntity.getAllFields().entrySet();
        metricFields.stream().forEach(metricField -> {
            LocaleString displayName = metricField.getValue().getDisplayName();
            // Fields without a display name, and creator or modifier fields, get no node.
            if (displayName == null) return;
            IDataEntityProperty value = metricField.getValue();
            if (value instanceof CreaterProp || value instanceof ModifierProp) return;
            TreeNode warningObjectFieldNode = TreeUtils.of(displayName.toString());
            warningObjectFieldNode.setIsOpened(true);
            warningObjectFieldNode.setExpend(true);
            // Flex properties are skipped even when they are basedata; for other basedata fields
            // the referenced entity's field nodes go straight under this field node, without that
            // entity's own root node.
            if (!(value instanceof FlexProp) && value instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) value;
                TreeNode treeOfMeta = getTreeOfMeta(basedataProp.getBaseEntityId(), currentDepth + 1);
                if (treeOfMeta != null) {
                    warningObjectFieldNode.addChildren(treeOfMeta.getChildren());
                }
            }
            warningObjectNode.addChild(warningObjectFieldNode);
        });
        return warningObjectNode;
    }
}
