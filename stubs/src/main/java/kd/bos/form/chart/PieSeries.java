// Stand-in for the host: the items of a pie or ring chart, name and value, kept for the chart to show.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {

    final Map<String, Number> data = new LinkedHashMap<>();

    public void addData(String name, Number value, String color) {
        data.put(name, value);
    }

    public void setRadius(String inner, String outer) {
    }

    public void setCenter(String x, String y) {
    }

    public void setPropValue(String key, Object value) {
    }
}
