// Stand-in for the host: the control that shows an entry as cards, one card a row; per-row visibility and styles are recorded on the view.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(Boolean visible, int row, String... keys) {
        for (String key : keys) {
            ((standin.View) view).ui(key).put("visible[" + row + "]", visible);
        }
    }

    /** Styles cells of one card: field key to its style. */
    public void setCustomProperties(String key, int row, Map<String, Object> properties) {
        ((standin.View) view).ui(key).put("style[" + row + "]", properties);
    }
}
