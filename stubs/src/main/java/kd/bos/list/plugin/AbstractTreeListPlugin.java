// Stand-in for the host: the base of plug-ins of lists with a group tree; the list view hands in its tree.
package kd.bos.list.plugin;

import kd.bos.list.ITreeListView;

public class AbstractTreeListPlugin extends AbstractListPlugin {

    protected ITreeListView treeListView;

    public void setTreeListView(ITreeListView treeListView) {
        this.treeListView = treeListView;
    }
}
