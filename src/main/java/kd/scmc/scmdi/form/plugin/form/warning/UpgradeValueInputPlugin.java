/*
 * Drives a small input dialog. On creation it copies each key of the JSON passed as the "value"
 * custom parameter into the model field of that name. On OK it sends every model property except
 * the primary key to the parent, keyed by property name, and either button then closes the view.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 升级条件取值插件: shows the values passed as "value" (the row's JSON) and returns the form's fields as a map on
 * OK; cancel returns nothing.
 */
public class UpgradeValueInputPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String BTN_CANCEL = "btncancel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_CANCEL);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String value = this.getView().getFormShowParameter().getCustomParam("value");
        if (StringUtils.isNotEmpty(value)) {
            // Each JSON key must be a property name of this form; values go in as fastjson parsed
            // them.
            JSON.parseObject(value).forEach((key, fieldValue) -> this.getModel().setValue(key, fieldValue));
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        IFormView view = this.getView();
        if (BTN_OK.equals(((Control) e.getSource()).getKey())) {
            Map<String, Object> values = new LinkedHashMap<>();
            IDataEntityType type = this.getModel().getDataEntityType();
            // The LinkedHashMap keeps the entity type's property order in the returned map.
            type.getProperties().stream().filter(property -> property != type.getPrimaryKey())
                    .forEach(property -> values.put(property.getName(), this.getModel().getValue(property.getName())));
            view.returnDataToParent(values);
        }
        // Runs for either registered button, after the data has been returned on OK.
        view.close();
    }
}
