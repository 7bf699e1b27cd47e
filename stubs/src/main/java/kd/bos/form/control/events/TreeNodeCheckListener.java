// Stand-in for the host: hears checks of tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {

    default void treeNodeCheck(TreeNodeCheckEvent e) {
    }
}
