/*
 * Enable operation for metric mappings; its only logic is to attach MetricMappingEnableValidator,
 * which checks each enable.
 */
package kd.scmc.scmdi.form.plugin.op.mapping;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.scmdi.form.plugin.op.mapping.validator.MetricMappingEnableValidator;

/**
 * @description 指标映射启用逻辑
 */
public class MetricMappingEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MetricMappingEnableValidator());
    }
}
