// Stand-in for the host: a check of a tree node.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {

    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}
