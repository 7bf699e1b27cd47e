// Stand-in for the host: a series of a pie or ring chart; its slices (name -> value) are what the chart shows.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {

    final Map<String, Number> data = new LinkedHashMap<>();

    Map<String, Number> getData() {
        return data;
    }

    public void setRadius(String inner, String outer) {
    }

    public void setCenter(String x, String y) {
    }

    public void setPropValue(String key, Object value) {
    }

    public void setLabel(Label label) {
    }

    public void addData(String name, Number value) {
        data.put(name, value);
    }

    public void addData(String name, Number value, String color) {
        data.put(name, value);
    }
}
