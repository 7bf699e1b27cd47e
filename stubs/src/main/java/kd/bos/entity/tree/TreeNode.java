// Stand-in for the host: a node of a tree: id, parent id, text, children and data; kept as JSON by the forms.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private String longText;
    private String longNumber;
    private String type;
    private Object data;
    private boolean isOpened;
    private boolean expend;
    private boolean leaf;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        nodes.forEach(this::addChild);
    }

    /** The node with the id, searched to the given depth, or null. */
    public TreeNode getTreeNode(String nodeId, int level) {
        if (nodeId.equals(id)) {
            return this;
        }
        if (level > 0 && children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId, level - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds the nodes whose text contains the text, searched to the given depth, in tree order. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> found, String searchText, int level) {
        if (text != null && text.contains(searchText)) {
            found.add(this);
        }
        if (level > 0 && children != null) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(found, searchText, level - 1);
            }
        }
        return found;
    }
}
