// Stand-in for the host: a container split into panels that can be hidden.
package kd.bos.form.control;

public class SplitContainer extends Control {

    public void hidePanel(SplitDirection direction, boolean hide) {
        record("hidden." + direction, hide);
    }
}
