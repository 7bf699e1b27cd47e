// Stand-in for the host: a bar series of a chart: its data.
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class BarSeries {

    private final Map<String, Object> shown = new LinkedHashMap<>();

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

    public void setData(BigDecimal[] data) {
        shown.put("data", Arrays.asList(data));
    }
}
