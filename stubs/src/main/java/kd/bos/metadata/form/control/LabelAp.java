// Stand-in for the host: a label built at run time.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {

    public void setForeColor(String foreColor) {
        settings.put("foreColor", foreColor);
    }

    public void setFontSize(int fontSize) {
        settings.put("fontSize", fontSize);
    }

    public void setClickable(boolean clickable) {
        settings.put("clickable", clickable);
    }
}
