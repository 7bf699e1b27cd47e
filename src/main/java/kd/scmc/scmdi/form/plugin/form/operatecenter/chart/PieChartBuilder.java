package kd.scmc.scmdi.form.plugin.form.operatecenter.chart;

import java.util.Arrays;

import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;

/**
 * 饼图构建器: one ring series with a slice per value, largest first as given; a new build replaces the old slices.
 */
public class PieChartBuilder extends ChartBuilder<PieChart> {

    public PieChartBuilder(PieChart chart) {
        super(chart);
    }

    @Override
    public void build(ItemValue[] data) {
        chart.clearData();
        PieSeries series = chart.createSeries("");
        series.setRadius("40%", "60%");
        Arrays.stream(data).forEach(item -> series.addData(item.getName(), item.getValue()));
    }
}
