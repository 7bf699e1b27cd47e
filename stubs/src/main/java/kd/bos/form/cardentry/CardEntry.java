// Stand-in for the host: a card entry (an entry shown as cards); per-row visibility and styles are recorded on the view.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;

public class CardEntry extends Control {

    public void setChildVisible(Boolean visible, int row, String... keys) {
        for (String key : keys) {
            ((standin.View) view).ui(key).put("visible[" + row + "]", visible);
        }
    }

    public void setCustomProperties(String key, int row, java.util.Map<String, Object> properties) {
        ((standin.View) view).ui(key).put("style[" + row + "]", properties);
    }
}
