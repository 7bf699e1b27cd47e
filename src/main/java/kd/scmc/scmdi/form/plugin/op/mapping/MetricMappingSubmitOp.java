/*
 * Submit operation for metric mappings: it attaches the same duplication and field validators as
 * save, so a submit is checked by the same rules that save applies.
 */
package kd.scmc.scmdi.form.plugin.op.mapping;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.scmdi.form.plugin.op.mapping.validator.MetricMappingDuplicationValidator;
import kd.scmc.scmdi.form.plugin.op.mapping.validator.MetricMappingFieldSaveValidator;

/**
 * @description 指标映射提交
 */
public class MetricMappingSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MetricMappingDuplicationValidator());
        e.addValidator(new MetricMappingFieldSaveValidator());
    }
}
