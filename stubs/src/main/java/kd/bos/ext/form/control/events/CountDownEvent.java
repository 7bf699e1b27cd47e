// Stand-in for the host: a count-down has ended.
package kd.bos.ext.form.control.events;

import java.util.EventObject;

public class CountDownEvent extends EventObject {

    public CountDownEvent(Object source) {
        super(source);
    }
}
