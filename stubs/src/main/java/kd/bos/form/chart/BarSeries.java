// Stand-in for the host: a bar series of a chart: its data, kept for the chart to show.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class BarSeries {

    private final Map<String, Object> shown = new LinkedHashMap<>();
    Number[] data = new Number[0];

    BarSeries() {
        shown.put("type", "bar");
    }

    Map<String, Object> shown() {
        return shown;
    }

    public void setBarWidth(String width) {
    }

    public void setLabel(Label label) {
    }

    public void setData(Number[] data) {
        this.data = data;
        shown.put("data", Arrays.asList(data));
    }

    public void setPropValue(String key, Object value) {
    }
}
