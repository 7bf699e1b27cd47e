/*
 * Mutable node that mirrors a TreeNode tree, pairing each TreeNode with the metadata it was built
 * from and linking to parent and children. Equality and hashing use only the field key.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.tree.TreeNode;

public class PropertyNode implements Serializable {
    /**
     * 字段key
     */
    private String fieldKey;

    /**
     * 字段类型
     */
    private IMetadata type;

    /**
     * 树节点
     */
    private TreeNode treeNode;

    /**
     * 父节点
     */
    private PropertyNode parentNode;

    /**
     * Null until the first addChild or setChildren.
     */
    private List<PropertyNode> children;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public IMetadata getType() {
        return type;
    }

    public void setType(IMetadata type) {
        this.type = type;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public PropertyNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(PropertyNode parentNode) {
        this.parentNode = parentNode;
    }

    public List<PropertyNode> getChildren() {
        return children;
    }

    public void setChildren(List<PropertyNode> children) {
        this.children = children;
    }

    /**
     * Creates the list on first use even when node is null, ignores a null node, adds duplicates
     * as given, and returns this for chaining.
     */
    public PropertyNode addChild(PropertyNode node){
        if (getChildren() == null){
            this.setChildren(new ArrayList<>());
        }
        if (node != null){
            this.getChildren().add(node);
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PropertyNode that = (PropertyNode) o;
        return Objects.equals(fieldKey, that.fieldKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldKey);
    }

    @Override
    public String toString() {
        // A null field key falls back to Object's default text.
        return fieldKey == null ? super.toString() : fieldKey;
    }
}
