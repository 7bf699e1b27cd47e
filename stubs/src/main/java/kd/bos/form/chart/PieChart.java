// Stand-in for the host: a pie or ring chart; refresh records its title and items for print.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class PieChart extends Control {

    private final Map<String, Object> title = new LinkedHashMap<>();
    private PieSeries series;

    public void clearData() {
        title.clear();
        series = null;
    }

    public void setShowLegend(boolean show) {
    }

    public void setLegendVertical(boolean vertical) {
    }

    public void setLegendPropValue(String key, Object value) {
    }

    public void addFuncPath(List<Object> path) {
    }

    public void addTooltip(String key, Object value) {
    }

    public PieSeries createSeries(String name) {
        series = new PieSeries();
        return series;
    }

    public void setTitlePropValue(String key, Object value) {
        title.put(key, value);
    }

    public void refresh() {
        record("title", title.get("text"));
        record("data", series == null ? new LinkedHashMap<>() : new LinkedHashMap<>(series.data));
    }
}
