// Stand-in for the host: a line series of a chart: its data and the y-axis it is drawn on.
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LineSeries {

    private final Map<String, Object> shown = new LinkedHashMap<>();

    LineSeries() {
        shown.put("type", "line");
    }

    Map<String, Object> shown() {
        return shown;
    }

    public void setYAxisIndex(int index) {
        shown.put("yAxisIndex", index);
    }

    public void setData(BigDecimal[] data) {
        shown.put("data", Arrays.asList(data));
    }
}
