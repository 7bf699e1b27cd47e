// Stand-in for the host: where a chart part sits.
package kd.bos.form.chart;

public enum Position {
    top, bottom, right
}
