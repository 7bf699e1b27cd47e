// Stand-in for the host: a flex panel built at run time; its client metadata holds its items'.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Container> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        settings.put("direction", direction);
    }

    public void setOverflow(String overflow) {
        settings.put("overflow", overflow);
    }

    public void setAlignItems(String alignItems) {
        settings.put("alignItems", alignItems);
    }

    public void setBackColor(String backColor) {
        settings.put("backColor", backColor);
    }

    public void setCollapsible(boolean collapsible) {
        settings.put("collapsible", collapsible);
    }

    public void setDefaultcollapse(boolean defaultcollapse) {
        settings.put("defaultcollapse", defaultcollapse);
    }

    public void setBKRepeat(String repeat) {
        settings.put("bkRepeat", repeat);
    }

    public void setGrow(int grow) {
        settings.put("grow", grow);
    }

    public void setWrap(boolean wrap) {
        settings.put("wrap", wrap);
    }

    public void setBKFull(boolean full) {
        settings.put("bkFull", full);
    }

    public void setBackgroundImg(String image) {
        settings.put("backgroundImg", image);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        control.put("items", children);
        return control;
    }
}
