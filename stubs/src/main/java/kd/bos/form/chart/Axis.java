// Stand-in for the host: an axis of a chart: its name, type, categories and other properties, kept for the chart to show.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    final Map<String, Object> props = new LinkedHashMap<>();

    Axis(String name, AxisType type) {
        props.put("name", name);
        props.put("type", type.name());
    }

    Map<String, Object> shown() {
        return props;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setCategorys(String[] categories) {
        props.put("categories", Arrays.asList(categories));
    }
}
