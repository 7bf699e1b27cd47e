// Stand-in for the host: the editor of a combo field; the options it is given are recorded.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> items) {
        comboItems = items;
        List<String> shown = new ArrayList<>();
        items.forEach(item -> shown.add(item.toString()));
        record("items", shown);
    }
}
