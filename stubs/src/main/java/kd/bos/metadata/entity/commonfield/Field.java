// Stand-in for the host: the metadata of a field built at run time; its settings go into its grid column.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.field.FieldEdit;

public abstract class Field {

    protected final Map<String, Object> settings = new LinkedHashMap<>();

    public void setId(String id) {
        settings.put("id", id);
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    /** The field's editor at run time. */
    protected abstract FieldEdit createServerEditor();

    /** The field's editor at run time, keyed as the field. */
    public FieldEdit createRuntimeEditor() {
        FieldEdit editor = createServerEditor();
        editor.setKey((String) settings.get("key"));
        return editor;
    }
}
