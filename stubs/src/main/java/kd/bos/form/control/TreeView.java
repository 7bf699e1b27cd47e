// Stand-in for the host: a tree control: its nodes, the focused and checked nodes, and its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    /** What the user has focused and checked. */
    public static class TreeState {
        private String focusNodeId;
        private final List<String> checkedNodeIds = new ArrayList<>();

        public String getFocusNodeId() {
            return focusNodeId;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }

        /** The selected node: the focused one. */
        public List<String> getSelectedNodeId() {
            List<String> selected = new ArrayList<>();
            if (focusNodeId != null) {
                selected.add(focusNodeId);
            }
            return selected;
        }
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        record("nodes", nodesShown());
    }

    private static void show(TreeNode node, List<String> shown) {
        shown.add(node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> show(child, shown));
        }
    }

    public void addNodes(List<TreeNode> nodes) {
        nodes.forEach(this::addNode);
    }

    public void setMulti(boolean multi) {
        record("multi", multi);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The id of the node with this id, else of the first node with this text. */
    public String nodeId(String idOrText) {
        for (String shown : nodesShown()) {
            if (shown.startsWith(idOrText + " ") || shown.endsWith(" " + idOrText)) {
                return shown.startsWith(idOrText + " ") ? idOrText : shown.substring(0, shown.length() - idOrText.length() - 1);
            }
        }
        return idOrText;
    }

    private List<String> nodesShown() {
        List<String> shown = new ArrayList<>();
        nodes.forEach(root -> show(root, shown));
        return shown;
    }

    /** The user clicks a node: it gets the focus and the click listeners hear of it. */
    public void treeNodeClick(String parentId, String nodeId) {
        focus(nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    public void showNode(String nodeId) {
    }

    public void focusNode(TreeNode node) {
        focus(node.getId());
    }

    private void focus(String nodeId) {
        treeState.focusNodeId = nodeId;
        record("focus", nodeId);
    }
}
