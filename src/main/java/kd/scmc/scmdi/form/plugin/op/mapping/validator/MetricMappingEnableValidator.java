/*
 * Checks, when a single mapping is enabled, that no other enabled row of scmdi_metrics_mapping
 * shares its business entity or its metric entity identity. preparePropertys makes sure enable,
 * biz_entity and metric_entity_identity are loaded, and validateEntity runs one query over both
 * keys and throws a KDBizException when any returned id differs from the record's own.
 */
package kd.scmc.scmdi.form.plugin.op.mapping.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

// 启用时校验：已启用的指标映射中不允许存在相同的业务实体或建模指标
public class MetricMappingEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
        validateEntity();
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.add("enable");
        fieldKeys.add("biz_entity");
        fieldKeys.add("metric_entity_identity");
        return fieldKeys;
    }

    private void validateEntity() {

        // 不支持批量启用
        if (dataEntities.length > 1) {
            String errMsg = String.format(ResManager.loadKDString("不支持批量启用，请重新选择数据。",
                    "MetricDefinitionEnableValidator_1", "scmc-scmdi-form"));
            throw new KDBizException(errMsg);
        }

        ExtendedDataEntity dataEntity = dataEntities[0];
        DynamicObject entityObj = dataEntity.getDataEntity();
        DynamicObject bizEntity = entityObj.getDynamicObject("biz_entity");
        String metricEntityId = entityObj.getString("metric_entity_identity");

        // 查询已启用且业务实体或建模指标相同的指标映射
        String bizEntityPkId = (String) bizEntity.getPkValue();
        // The filter reads enable = 1 AND (biz_entity = key OR metric_entity_identity = id), so a
        // clash on either key is found by one query.
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("biz_entity", "=", bizEntityPkId)
                .or(new QFilter("metric_entity_identity", "=", metricEntityId)));
        DynamicObjectCollection results = QueryServiceHelper.query("scmdi_metrics_mapping", "id", new QFilter[]{qFilter});

        // 新增的主键为-1，其不在results中，因此以此作为新增标识
        Object pkValue = entityObj.getPkValue();
        // Example: enabling saved record 7 when the query returns ids 7 and 9 skips 7 as the
        // record itself; 9 remains, so it is duplicated.
        long longPk = pkValue == null ? -1 : (long) pkValue;
        boolean duplicated = results.stream().filter(result -> {
            long id = result.getLong("id");
            return longPk != id;
        }).findAny().isPresent();
        if (duplicated) {
            String errMsg = String.format(ResManager.loadKDString("已启用的指标映射中，存在相同的供应链指标或轻建模指标。", "MetricDefinitionEnableValidator_2", "scmc-scmdi-form"),
                    entityObj.getDynamicObject("biz_entity").get("name"));
            throw new KDBizException(errMsg);
        }
    }
}
