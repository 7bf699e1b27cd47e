// Stand-in for the host: the bars of a histogram; its data is kept for the chart to show.
package kd.bos.form.chart;

public class BarSeries {

    Number[] data = new Number[0];

    public void setData(Number[] data) {
        this.data = data;
    }

    public void setPropValue(String key, Object value) {
    }
}
