// Stand-in for the host: a pie chart control; its name and its series' slices are recorded on the view.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class PieChart extends Control {

    private final Map<String, Object> series = new LinkedHashMap<>();

    public void clearData() {
        series.clear();
        record("series", series);
    }

    public void setMargin(Position position, String value) {
    }

    public void setName(LocaleString name) {
        record("name", name.getLocaleValue());
    }

    public void setLegendPropValue(String key, Object value) {
    }

    public void setTitlePropValue(String key, Object value) {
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
}
