// Stand-in for the host: a text label; its text is recorded for print.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        record("text", text);
    }
}
