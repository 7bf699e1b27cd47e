// Stand-in for the host: a label control; the text it is given is recorded on the view.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        record("text", text);
    }
}
