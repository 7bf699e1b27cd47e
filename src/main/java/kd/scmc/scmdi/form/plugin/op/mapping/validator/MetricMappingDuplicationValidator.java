/*
 * Rejects a batch when any record that is not disabled shares its business entity, or its metric
 * entity identity, with an enabled row of scmdi_metrics_mapping. validateEntity first collects
 * both keys from every non-disabled record, then runs two queries that each pool the enabled rows
 * matching any collected key, and compares each record against the pooled rows. The business
 * entity check runs fully before the metric identity check, and the first clash throws a
 * KDBizException that ends the whole validation.
 */
package kd.scmc.scmdi.form.plugin.op.mapping.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.metric.MetricServiceHolder;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;

// 分别校验业务实体、建模指标实体在已启用的指标映射中是否重复
public class MetricMappingDuplicationValidator extends AbstractValidator {

    @Override
    public void validate() {
        validateEntity();
    }

    private void validateEntity() {

        // 获取所有业务实体PkId，建模指标实体Identity
        List<String> bizEntityPkIds = new ArrayList<>();
        List<String> metricEntityPkIds = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            MetricMapping metricMapping = DynamicDataMapper.convert(dataEntity.getDataEntity(), MetricMapping.class);

            // 若状态不是禁用的
            UseStatusEnum enable = metricMapping.getEnable();
            // Disabled records add no keys here and are skipped again in both comparisons below,
            // so a disabled mapping never conflicts.
            if (enable != UseStatusEnum.DISABLED) {
                // For a non-disabled record, getBizEntity() is dereferenced here and in the first
                // comparison, and the metric identity in the second, so both must be set.
                bizEntityPkIds.add(metricMapping.getBizEntity().getId());
                metricEntityPkIds.add(metricMapping.getMetricEntityIdentity());
            }
        }

        // 校验业务实体字段是否存在重复值
        QFilter qFilter = new QFilter("biz_entity", "in", bizEntityPkIds);
        // 仅校验启用的指标映射
        qFilter.and(new QFilter("enable", "=", "1"));
        // Results are pooled for the whole batch; each enabled entity is compared only with the
        // matches sharing its business entity.
        DynamicObjectCollection results = QueryServiceHelper.query("scmdi_metrics_mapping", "id,biz_entity", new QFilter[]{qFilter});
        // 比较dataEntities主键是否在results中
        for (ExtendedDataEntity dataEntity : dataEntities) {
            MetricMapping metricMapping = DynamicDataMapper.convert(dataEntity.getDataEntity(), MetricMapping.class);

            // Example: a saved record with id 5 and business entity A, against queried rows (5, A)
            // and (8, A), skips row 5 as itself and matches row 8, so it counts as duplicated.
            long longPk = metricMapping.getId() == null ? -1 : metricMapping.getId();

            // 新增的主键为-1，其不在results中，因此以此作为新增标识
            boolean duplicated = metricMapping.getEnable() != UseStatusEnum.DISABLED && results.stream().filter(result -> longPk != result.getLong("id")
                    && metricMapping.getBizEntity().getId().equals(result.getString("biz_entity"))).findAny().isPresent();
            if (duplicated) {
                String errMsg = String.format(ResManager.loadKDString("“供应链指标”值“%s”已存在，请输入其他值。", "MetricDefinitionEditPlugin_4", "scmc-scmdi-form"),
                        metricMapping.getBizEntity().getName());
                throw new KDBizException(errMsg);
            }
        }

        // 校验建模指标实体是否存在重复值
        QFilter qFilter1 = new QFilter("metric_entity_identity", "in", metricEntityPkIds);
        // 仅校验启用的指标映射
        qFilter1.and(new QFilter("enable", "=", "1"));
        // Same pattern as the business entity check, now keyed on metric_entity_identity; it is
        // reached only when no business entity clash was thrown above.
        DynamicObjectCollection results1 = QueryServiceHelper.query("scmdi_metrics_mapping", "id,metric_entity_identity", new QFilter[]{qFilter1});
        // 比较dataEntities主键是否在results中
        for (ExtendedDataEntity dataEntity : dataEntities) {
            MetricMapping metricMapping = DynamicDataMapper.convert(dataEntity.getDataEntity(), MetricMapping.class);

            long longPk = metricMapping.getId() == null ? -1 : metricMapping.getId();

            // 新增的主键为-1，其不在results中，因此以此作为新增标识
            boolean duplicated = metricMapping.getEnable() != UseStatusEnum.DISABLED && results1.stream().filter(result -> longPk != result.getLong("id")
                    && metricMapping.getMetricEntityIdentity().equals(result.getString("metric_entity_identity"))).findAny().isPresent();
            if (duplicated) {
                // The message names the model through the metric service's model metadata for the
                // identity, not the raw identity string.
                String errMsg = String.format(ResManager.loadKDString("“轻建模指标”值“%s”已存在，请输入其他值。", "MetricDefinitionEditPlugin_5", "scmc-scmdi-form"),
                        MetricServiceHolder.getMetricService().getModelMeta(metricMapping.getMetricEntityIdentity()).getModelName());
                throw new KDBizException(errMsg);
            }
        }
    }
}
