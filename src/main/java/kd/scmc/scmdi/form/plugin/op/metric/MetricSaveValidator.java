/*
 * Rejects saving a metric definition that is marked enabled but is not ready to enable. Records
 * that are not enabled pass whatever their dimension rows hold.
 */
package kd.scmc.scmdi.form.plugin.op.metric;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.form.vo.metric.MetricDefinitionVo;

public class MetricSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            MetricDefinitionVo metricDefinitionVo =
                    DynamicDataMapper.convert(dataEntity.getDataEntity(), MetricDefinitionVo.class);
            // Both conditions must hold to fail. Enable "1" with readyToEnable false is rejected,
            // while enable "0" passes even when readyToEnable is false.
            if (!metricDefinitionVo.readyToEnable() && "1".equals(metricDefinitionVo.getEnable())) {
                String errorMessage = ResManager.loadKDString("已启用的数据至少要保留一条维度信息。",
                        "MetricSaveValidator_0", "scmc-scmdi-form", new Object[0]);
                addErrorMessage(dataEntity, errorMessage);
            }
        }
    }
}
