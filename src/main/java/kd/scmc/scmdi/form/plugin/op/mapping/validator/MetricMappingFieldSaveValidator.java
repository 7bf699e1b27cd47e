/*
 * Rejects saving a mapping whose metric_mapping_entry rows repeat a business entity field name or
 * a metric field name. validateDuplicateFields walks each record, collects each column from its
 * entry rows, and lets CommonUtils.getDuplicateElements find repeats. The business field check
 * runs before the metric field check, and the first record with a repeat throws a KDBizException
 * that stops validation.
 */
package kd.scmc.scmdi.form.plugin.op.mapping.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.scmc.scmdi.common.utils.CommonUtils;

// 指标映射的指标单据体内业务实体字段、建模指标字段均不可重复
public class MetricMappingFieldSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        validateDuplicateFields();
    }

    private void validateDuplicateFields() {

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entityObj = dataEntity.getDataEntity();

            DynamicObjectCollection entry = entityObj.getDynamicObjectCollection("metric_mapping_entry");
            // A record without the entry collection has nothing to compare and is skipped.
            if (entry == null) {
                continue;
            }

            // 校验业务实体映射字段是否重复
            List<String> bizKeys = entry.stream().map(d -> d.getString("biz_entity_field_name"))
                    .collect(Collectors.toList());
            // Whatever the helper returns is joined with commas into the message, so a result
            // holding a and b shows as a,b.
            List<String> duplicateElements = CommonUtils.getDuplicateElements(bizKeys);
            // A null result is treated like an empty one, meaning no duplicate.
            if (duplicateElements != null && !duplicateElements.isEmpty()) {
                String errMsg = String.format(ResManager.loadKDString("“供应链指标字段”值“%s”已存在，请输入其他值。", "MetricDefinitionEditPlugin_1",
                        "scmc-scmdi-form"), duplicateElements.stream().collect(Collectors.joining(",")));
                throw new KDBizException(errMsg);
            }

            // 校验建模指标映射字段是否重复
            List<String> metricKeys = entry.stream().map(d -> d.getString("metric_field_name"))
                    .collect(Collectors.toList());
            // Reached only when the business field check above found no repeat for this record.
            List<String> duplicateElements1 = CommonUtils.getDuplicateElements(metricKeys);
            if (duplicateElements1 != null && !duplicateElements1.isEmpty()) {
                String errMsg = String.format(ResManager.loadKDString("“轻建模指标字段”值“%s”已存在，请输入其他值。", "MetricDefinitionEditPlugin_3",
                        "scmc-scmdi-form"), duplicateElements1.stream().collect(Collectors.joining(",")));
                throw new KDBizException(errMsg);
            }
        }
    }
}
