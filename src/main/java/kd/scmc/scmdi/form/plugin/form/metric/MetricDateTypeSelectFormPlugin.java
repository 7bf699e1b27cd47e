/*
 * A small dialog for picking a date type. When it opens, its date type field is filled from the
 * opener's custom parameter of the same key. When the OK button is clicked, that field's string
 * value is sent back to the parent and the dialog closes. The same DATE_TYPE key is used as the
 * custom parameter name and as the field key.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 时间间隔选择页面
 *
 */
public class MetricDateTypeSelectFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener, IConfirmCallBack {

    private static final String BTN_OK = "btnok";

    public static final String DATE_TYPE = "date_type";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        if (BTN_OK.equals(control.getKey())) {
            IFormView view = this.getView();
            // Only the field's string is returned, not the data entity. The value is handed back
            // before close so that it is there when the parent's close callback runs.
            view.returnDataToParent(this.getModel().getDataEntity().getString(DATE_TYPE));
            view.close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter param = this.getView().getFormShowParameter();
        // Whatever the opener passed under this key becomes the starting value, so reopening the
        // dialog shows the row's earlier choice.
        String text = param.getCustomParam(DATE_TYPE);
        this.getModel().setValue(DATE_TYPE, text);
    }
}
