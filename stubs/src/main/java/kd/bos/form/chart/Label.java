// Stand-in for the host: the label settings of a chart series (not drawn by the stand-in).
package kd.bos.form.chart;

public class Label {

    public void setShow(boolean show) {
    }
}
