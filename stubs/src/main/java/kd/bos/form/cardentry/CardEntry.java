// Stand-in for the host: the control that shows an entry as cards, one card a row.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    /** Styles cells of one card: field key to its style. */
    public void setCustomProperties(String key, int row, Map<String, Object> properties) {
        record("style[" + row + "]", properties);
    }
}
