// Stand-in for the host: a list with a group tree: its tree control and the tree's model.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {

    TreeView getTreeView();

    ITreeModel getTreeModel();
}
