// Stand-in for the host: the nodes of a list's group tree.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();
}
