// Stand-in for the host: an axis of a chart; its properties (its "data", say) are kept for the chart to show.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    final Map<String, Object> props = new LinkedHashMap<>();

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }
}
