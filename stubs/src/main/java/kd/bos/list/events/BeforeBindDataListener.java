// Stand-in for the host: hears a list about to load its rows.
package kd.bos.list.events;

import java.util.EventObject;

public interface BeforeBindDataListener {

    void beforeBindData(EventObject e);
}
