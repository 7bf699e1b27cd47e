/*
 * Attaches each property with a non-blank alias as a direct child of the root, in both the
 * TreeNode tree and the PropertyNode tree, and skips a child whose id is already present.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.tree.TreeNode;

public class PcColumnSelectStrategy implements IColsSelectStrategy {
    /**
     * Scans the existing children's ids and adds childNode only if none matches.
     */
    private void addChildNode(TreeNode treeNode, TreeNode childNode) {
        List<TreeNode> children = treeNode.getChildren();
        if (children == null) {
            treeNode.addChild(childNode);
            return;
        }
        List<String> childrenIds = new ArrayList<>(10);
        for (TreeNode tNode : children) {
            childrenIds.add(tNode.getId());
        }
        if (!childrenIds.contains(childNode.getId())) {
            treeNode.addChild(childNode);
        }
    }

    /**
     * Same check as addChildNode, keyed by field key on PropertyNode children.
     */
    private void addPropChildNode(PropertyNode propNode, PropertyNode propChildNode) {
        List<PropertyNode> propChildren = propNode.getChildren();
        if (propChildren == null) {
            propNode.addChild(propChildNode);
            return;
        }
        List<String> propChildrenIds = new ArrayList<String>(10);
        for (PropertyNode childNode : propChildren) {
            propChildrenIds.add(childNode.getFieldKey());
        }
        if (!propChildrenIds.contains(propChildNode.getFieldKey())) {
            propNode.addChild(propChildNode);
        }
    }

    @Override
    public void buildHeadPropNode(PropertyNode root, IDataEntityProperty pro) {
        if (!fixedFilter(pro)) {
            // Properties without an alias are left out of both trees.
            return;
        }
        TreeNode treeNode = null;

        pro.getParent();
        PropertyNode propNode = new PropertyNode();
        // The child id is the parent id, a dot and the field name, e.g. "0.billno" under root "0";
        // it also becomes the field key, so both duplicate checks compare the same value.
        treeNode = getTreeNode(root.getTreeNode().getId(), root.getTreeNode().getId() + "." + pro.getName(), pro.getDisplayName().getLocaleValue());

        // Data and type are set before the node is attached.
        setTxtFieldLenAndEntryKey(treeNode, pro);
        String treeNodeType = getTreeNodeProType(pro);
        treeNode.setType(treeNodeType);

        propNode.setType(pro);
        propNode.setTreeNode(treeNode);
        propNode.setFieldKey(treeNode.getId());
        propNode.setParentNode(root);

        TreeNode treeRootNode = root.getTreeNode();
        addChildNode(treeRootNode, treeNode == null ? propNode.getTreeNode() : treeNode);
        addPropChildNode(root, propNode);

    }
}
