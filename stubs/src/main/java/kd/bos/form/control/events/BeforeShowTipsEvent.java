// Stand-in for the host: a field's tip form is about to open; a listener may cancel it or set its parameters.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowTipsEvent extends EventObject {

    private boolean cancel;
    private FormShowParameter formShowParameter = new FormShowParameter();

    public BeforeShowTipsEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormshowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }
}
