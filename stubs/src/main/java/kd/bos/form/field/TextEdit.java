// Stand-in for the host: the editor of a text field; a click on it shows its tip form (metadata "tips": {field: form}).
package kd.bos.form.field;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TipsListener;

public class TextEdit extends FieldEdit {

    public void addTipsListener(TipsListener listener) {
        addClickListener(new ClickListener() {
            @Override
            public void click(EventObject evt) {
                BeforeShowTipsEvent before = new BeforeShowTipsEvent(TextEdit.this);
                listener.beforeShowTips(before);
                if (before.isCancel()) {
                    return;
                }
                FormShowParameter parameter = before.getFormShowParameter();
                parameter.setFormId(((standin.View) view).form().json.getJSONObject("tips").getString(key));
                parameter.getOpenStyle().setShowType(ShowType.Floating);
                view.showForm(parameter);
                listener.afterShowTips(new AfterShowTipsEvent(TextEdit.this));
            }
        });
    }
}
