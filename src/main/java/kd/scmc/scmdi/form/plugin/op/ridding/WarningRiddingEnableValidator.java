/*
 * Allows the enable operation on only one rule at a time. A batch of two or more aborts the whole
 * operation with an exception instead of marking single records.
 */
package kd.scmc.scmdi.form.plugin.op.ridding;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class WarningRiddingEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
        validateEntity();
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds enable, warning_config with its name, and the rule name to the fields the platform
        // loads for the records under check.
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.add("enable");
        fieldKeys.add("warning_config");
        fieldKeys.add("warning_config.name");
        fieldKeys.add("name");
        return fieldKeys;
    }

    private void validateEntity() {
        if (this.dataEntities.length > 1) {
            String errMsg = String.format(ResManager.loadKDString("不支持批量启用，请重新选择数据。",
                    "RiddingEnableValidator_0", "scmc-scmdi-form", new Object[0]));
            throw new KDBizException(errMsg);
        }
    }

}
