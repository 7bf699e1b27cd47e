// Stand-in for the host: the view looks up a control; a plug-in may hand it one built at run time.
package kd.bos.form.events;

import kd.bos.form.control.Control;

public class OnGetControlArgs {

    private final String key;
    private Control control;

    public OnGetControlArgs(String key, Control control) {
        this.key = key;
        this.control = control;
    }

    public String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl() {
        return (T) control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
