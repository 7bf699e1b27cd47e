// Stand-in for the host: the client channel of a view; actions are logged, a combo's options are its meta state.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import standin.Host;
import standin.View;

public class ClientViewProxy implements IClientViewProxy {

    private final View view;

    public ClientViewProxy(View view) {
        this.view = view;
    }

    @Override
    public void addAction(String action, Object params) {
        Host.log("client " + action + " " + standin.Json.text(params));
        view.clientAction(action, params);
    }

    @Override
    public void removeAction(String action) {
    }

    /** No client state is posted in the stand-in. */
    @Override
    public Object getViewState(String key) {
        return null;
    }

    /** The control's options as the client holds them: "st" = [[value, {language: caption}], ...]. */
    public Map<String, Object> getControlMetaState(String key) {
        Map<String, Object> state = new HashMap<>();
        if (view.getControl(key) instanceof ComboEdit) {
            List<Object> items = new ArrayList<>();
            for (ComboItem item : ((ComboEdit) view.getControl(key)).getComboItems()) {
                Map<String, String> caption = new HashMap<>();
                caption.put("zh_CN", item.getCaption().getLocaleValue());
                List<Object> pair = new ArrayList<>();
                pair.add(item.getValue());
                pair.add(caption);
                items.add(pair);
            }
            state.put("st", items);
        }
        return state;
    }
}
