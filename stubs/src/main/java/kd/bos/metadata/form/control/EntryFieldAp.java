// Stand-in for the host: the place of a field in an entry grid built at run time; it makes the field's column.
package kd.bos.metadata.form.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;

public class EntryFieldAp {

    private final Map<String, Object> settings = new LinkedHashMap<>();
    private Field field;

    public void setId(String id) {
        settings.put("id", id);
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setName(LocaleString name) {
        settings.put("name", name);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        settings.put("fireUpdEvt", fireUpdEvt);
    }

    public void setQuickAddNew(boolean quickAddNew) {
        settings.put("quickAddNew", quickAddNew);
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        settings.put("f7MultipleSelect", f7MultipleSelect);
    }

    public void setWidth(LocaleString width) {
        settings.put("width", width);
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        settings.put("noDisplayScaleZero", noDisplayScaleZero);
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /** The field's grid column: the settings of its place and of the field. */
    public List<Map<String, Object>> createColumns() {
        Map<String, Object> column = new LinkedHashMap<>(settings);
        column.put("field", field.getSettings());
        return Collections.singletonList(column);
    }
}
