// Stand-in for the host: a control that holds other controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    private final List<Map<String, Object>> added = new ArrayList<>();

    /** Adds controls built at run time (their client metadata); the ones it holds are recorded as "controls". */
    public void addControls(List<Map<String, Object>> controls) {
        added.addAll(controls);
        record("controls", new ArrayList<>(added));
    }

    public void deleteControls(String... keys) {
        added.removeIf(control -> Arrays.asList(keys).contains(control.get("key")));
        record("controls", new ArrayList<>(added));
    }
}
