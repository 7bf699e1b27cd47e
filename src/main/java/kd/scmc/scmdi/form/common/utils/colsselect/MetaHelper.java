/*
 * Turns a main entity's field metadata into a PropertyNode tree rooted at the entity, handing each
 * field to a strategy, and serializes the matching TreeNode tree to JSON for the selection page.
 * The root TreeNode has id "0" and the entity's display name.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetaHelper {
    private IColsSelectStrategy strategy;

    private MainEntityType mainEntityType;

    /**
     * A null entity throws a KDBizException; a null strategy falls back to PcColumnSelectStrategy.
     */
    public MetaHelper(IColsSelectStrategy strategy, MainEntityType mainEntityType) {

        if (mainEntityType == null) {
            throw new KDBizException(ResManager.loadKDString("MetaHelper:传入的实体对象不能为空。", "MetaHelper_0", "scmc-scmdi-form",
                    new Object[0]));
        }
        this.mainEntityType = mainEntityType;
        this.strategy = strategy == null ? new PcColumnSelectStrategy() : strategy;
    }

    /**
     * Looks the entity up by number; a null lookup result is rejected by the other constructor.
     */
    public MetaHelper(IColsSelectStrategy strategy, String metaNo) {

        this(strategy, MetadataServiceHelper.getDataEntityType(metaNo));
    }

    private String getRootId() {
        return "0";
    }

    public String buildTree2JSON() {
        // Only the root TreeNode is passed, and the nodes the strategy attached serialize with it
        // as its children.
        return SerializationUtils.toJsonString(buildTree().getTreeNode());
    }

    /**
     * Each call builds a new tree from the entity's fields.
     */
    public PropertyNode buildTree() {

        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();

        Map<String, PropertyNode> propNodeMap = new HashMap<>();

        // Both maps are keyed by node id and hold the root under "0"; they travel with each field
        // into buildAllPropNodeTree.
        Map<String, TreeNode> treeNodeMap = new HashMap<>();
        String rootId = getRootId();

        PropertyNode propRoot = new PropertyNode();
        TreeNode root = new TreeNode(null, rootId, mainEntityType.getDisplayName().getLocaleValue());

        treeNodeMap.put(rootId, root);
        root.setIsOpened(true);
        propRoot.setType(this.mainEntityType);
        propRoot.setTreeNode(root);
        propRoot.setFieldKey(rootId);

        propNodeMap.put(rootId, propRoot);

        for (IDataEntityProperty pro : allFields.values()) {

            IDataEntityType parent = pro.getParent();
            // Fields with no parent type never reach the strategy.
            if (parent == null) {
                continue;
            }
            buildAllPropNodeTree(propNodeMap, treeNodeMap, propRoot, root, parent, pro);
        }

        return propRoot;
    }

    private void buildAllPropNodeTree(Map<String, PropertyNode> propNodeMap, Map<String, TreeNode> treeNodeMap, PropertyNode propRoot, TreeNode root, final IDataEntityType parent, IDataEntityProperty pro) {

        // The strategy decides whether and where each field is attached under propRoot.
        strategy.buildHeadPropNode(propRoot, pro);
    }
}
