/*
 * A dialog with one metric source field. When the OK button is clicked, that field's string value
 * is returned to the parent and the dialog closes.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 指标来源
 *
 */
public class MetricSourceFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    private static final String METRIC_SOURCE = "metric_source";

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
            // The parent list only checks this value for null before opening the import dialog.
            view.returnDataToParent(this.getModel().getDataEntity().getString(METRIC_SOURCE));
            view.close();
        }
    }
}
