// Stand-in for the host: a series of a pie chart; its slices (name -> value) are what the chart shows.
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {

    private final Map<String, BigDecimal> data = new LinkedHashMap<>();

    Map<String, BigDecimal> getData() {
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

    public void addData(String name, BigDecimal value) {
        data.put(name, value);
    }
}
