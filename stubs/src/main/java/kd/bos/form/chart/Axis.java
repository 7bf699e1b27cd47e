// Stand-in for the host: an axis of a chart: its name and categories.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    private final Map<String, Object> shown = new LinkedHashMap<>();

    Axis(String name, AxisType type) {
        shown.put("name", name);
        shown.put("type", type.name());
    }

    Map<String, Object> shown() {
        return shown;
    }

    public void setCategorys(String[] categories) {
        shown.put("categories", Arrays.asList(categories));
    }
}
