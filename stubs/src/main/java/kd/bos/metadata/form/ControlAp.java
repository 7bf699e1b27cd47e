// Stand-in for the host: the design metadata of a control built at run time; createControl gives its client metadata.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {

    protected final Map<String, Object> settings = new LinkedHashMap<>();

    public String getKey() {
        return (String) settings.get("key");
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setName(LocaleString name) {
        settings.put("name", name == null ? null : name.getLocaleValue());
    }

    public void setWidth(LocaleString width) {
        settings.put("width", width.getLocaleValue());
    }

    public void setHeight(LocaleString height) {
        settings.put("height", height.getLocaleValue());
    }

    public void setStyle(Style style) {
        settings.put("style", style);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(settings);
    }
}
