// Stand-in for the host: a bar chart; refresh records its category axis and its series for print; a bar can be clicked.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;

/**
 * Records nothing until refresh, which shows the x-axis's data property and each series' bar
 * values by name; clickItem sends the bar name to each click listener.
 */
public class HistogramChart extends Control {

    private Axis xAxis = new Axis(null, AxisType.category);
    private final Map<String, BarSeries> series = new LinkedHashMap<>();

    public void setMargin(Position position, String margin) {
    }

    public void addTooltip(String key, Object value) {
    }

    public void addFuncPath(List<Object> path) {
    }

    public void setShowTooltip(boolean show) {
    }

    public Axis createXAxis(String name, AxisType type) {
        xAxis = new Axis(name, type);
        return xAxis;
    }

    public Axis createYAxis(String name, AxisType type) {
        return new Axis(name, type);
    }

    public BarSeries createSeries(String name) {
        BarSeries bars = new BarSeries();
        series.put(name, bars);
        return bars;
    }

    public void refresh() {
        record("xAxis", xAxis.props.get("data"));
        Map<String, Object> shown = new LinkedHashMap<>();
        series.forEach((name, bars) -> shown.put(name, Arrays.asList(bars.data)));
        record("series", shown);
    }

    /** The user clicks the bar of that name. */
    public void clickItem(String name) {
        EventObject event = new ChartClickEvent(this, name);
        for (ClickListener listener : new ArrayList<>(getClickListeners())) {
            listener.click(event);
        }
    }
}
