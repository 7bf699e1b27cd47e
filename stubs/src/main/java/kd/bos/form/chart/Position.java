// Stand-in for the host: a side of a chart, where a part of it sits.
package kd.bos.form.chart;

public enum Position {
    top, bottom, left, right
}
