/*
 * Blocks enabling of any metric definition that, once mapped to MetricDefinitionVo, does not
 * report itself ready to enable. Each failing record gets its own error, and the other records in
 * the batch are judged separately.
 */
package kd.scmc.scmdi.form.plugin.op.metric;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.form.vo.metric.MetricDefinitionVo;

public class MetricEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {

            MetricDefinitionVo metricDefinitionVo =
                    DynamicDataMapper.convert(dataEntity.getDataEntity(), MetricDefinitionVo.class);

            if (!metricDefinitionVo.readyToEnable()) {
                String errorMessage = ResManager.loadKDString("至少维护一条维度信息的数据，才允许启用。",
                        "MetricEnableValidator", "scmc-scmdi-form", new Object[0]);
                // addErrorMessage marks only this record; the loop goes on to check the rest.
                addErrorMessage(dataEntity, errorMessage);
            }
        }
    }
}
