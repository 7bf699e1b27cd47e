// Stand-in for the host: a chart of axes, bars and lines; its axes and series are recorded on the view.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Records axes and series on the view after every change, sharing each object's own map, so later
 * setData or setPropValue calls show too.
 */
public class CustomChart extends Control {

    private final List<Object> xAxes = new ArrayList<>();
    private final List<Object> yAxes = new ArrayList<>();
    private final Map<String, Object> series = new LinkedHashMap<>();

    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
        record("xAxis", xAxes);
        record("yAxis", yAxes);
        record("series", series);
    }

    public void setMargin(Position position, String value) {
    }

    public void addTooltip(String key, Object value) {
    }

    public void setShowTooltip(boolean show) {
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis.shown());
        record("xAxis", xAxes);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis.shown());
        record("yAxis", yAxes);
        return axis;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries created = new BarSeries();
        series.put(name, created.shown());
        record("series", series);
        return created;
    }

    public LineSeries createLineSeries(String name) {
        LineSeries created = new LineSeries();
        series.put(name, created.shown());
        record("series", series);
        return created;
    }
}
