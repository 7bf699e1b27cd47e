// Stand-in for the host: a form's design metadata: its designed controls, a container as a flex panel.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.form.container.FlexPanelAp;
import standin.Meta;

public class FormMetadata {

    private final Meta.Form form;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(Meta.Form form) {
        this.form = form;
    }

    /** Builds the controls of the design, in the given language. */
    public void buildDesignMeta(String langTag) {
        items.clear();
        JSONObject controls = form.json.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((key, type) -> {
                ControlAp<?> item = "Container".equals(type) ? new FlexPanelAp() : new ControlAp<>();
                item.setKey(key);
                items.add(item);
            });
        }
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
