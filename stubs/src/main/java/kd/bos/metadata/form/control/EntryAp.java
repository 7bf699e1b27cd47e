// Stand-in for the host: an entry grid built at run time: its client metadata and its run-time editors.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;

public class EntryAp {

    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final List<EntryFieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setMulti(boolean multi) {
        settings.put("multi", multi);
    }

    public List<EntryFieldAp> getItems() {
        return items;
    }

    /** The grid's client metadata, with its "columns". */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(settings);
        List<Map<String, Object>> columns = new ArrayList<>();
        items.forEach(item -> columns.addAll(item.createColumns()));
        control.put("columns", columns);
        return control;
    }

    /** A container of the columns' editors. */
    public Container buildRuntimeControl() {
        Container container = new Container();
        container.setKey((String) settings.get("key"));
        for (EntryFieldAp item : items) {
            FieldEdit editor = item.getField().createRuntimeEditor();
            container.getItems().add(editor);
        }
        return container;
    }
}
