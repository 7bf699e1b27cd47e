// Stand-in for the host: how a chart labels its items (not drawn by the stand-in).
package kd.bos.form.chart;

public class Label {

    public void setShow(boolean show) {
    }

    public void setPosition(Position position) {
    }

    public void setFormatter(String formatter) {
    }

    public void setColor(String color) {
    }
}
