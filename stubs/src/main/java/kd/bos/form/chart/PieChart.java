// Stand-in for the host: a pie or ring chart; its name, series (slices) and, on refresh, its title and first series' slices are recorded.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * Records its name at once and the series on each change; refresh shows only the title's text and
 * a copy of the first series' slices.
 */
public class PieChart extends Control {

    private final Map<String, Object> title = new LinkedHashMap<>();
    private final Map<String, Map<String, Number>> series = new LinkedHashMap<>();

    public void clearData() {
        title.clear();
        series.clear();
        record("series", series);
    }

    public void setMargin(Position position, String value) {
    }

    public void setName(LocaleString name) {
        record("name", name.getLocaleValue());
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

    public void setShowTooltip(Boolean show) {
    }

    public PieSeries createSeries(String name) {
        PieSeries created = new PieSeries();
        series.put(name, created.getData());
        record("series", series);
        return created;
    }

    public void setTitlePropValue(String key, Object value) {
        title.put(key, value);
    }

    public void refresh() {
        record("title", title.get("text"));
        record("data", series.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(series.values().iterator().next()));
    }
}
