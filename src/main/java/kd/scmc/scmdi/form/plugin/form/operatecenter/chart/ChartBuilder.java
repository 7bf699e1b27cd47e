package kd.scmc.scmdi.form.plugin.form.operatecenter.chart;

import kd.bos.form.chart.ItemValue;

/**
 * 图表构建器: fills its chart control with named values.
 *
 * @param <T> the chart control
 */
public abstract class ChartBuilder<T> {

    protected final T chart;

    protected ChartBuilder(T chart) {
        this.chart = chart;
    }

    public abstract void build(ItemValue[] data);
}
