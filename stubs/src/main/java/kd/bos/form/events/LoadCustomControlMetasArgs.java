// Stand-in for the host: a form's client metadata is loading; plug-ins add the metadata of controls built at run time.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    /** Control metadata, each with the control's "id". */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
