// Stand-in for the host: the base of plug-ins of lists with a group tree.
package kd.bos.list.plugin;

public class AbstractTreeListPlugin extends AbstractListPlugin {
}
