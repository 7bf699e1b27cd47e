package kd.scmc.scmdi.business.metric;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.kingdee.bos.qing.modeler.api.exception.ModelException;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;

/**
 * Metric data of a business entity, read through its enabled metric mapping.
 */
public final class MetricDataHelper {

    private static final String METRICS_MAPPING = "scmdi_metrics_mapping";

    private MetricDataHelper() {
    }

    /**
     * The enabled mapping of the business entity, or null when it has none.
     */
    public static MetricMapping getMetricMapping(String entityNumber) {
        DynamicObject mapping = BusinessDataServiceHelper.loadSingle(METRICS_MAPPING, "id,enable,biz_entity,metric_entity_identity,"
                        + "metric_mapping_entry.metric_field_key,metric_mapping_entry.biz_entity_field_key,"
                        + "metric_mapping_entry.biz_entity_field_name,metric_mapping_entry.field_type",
                new QFilter[]{new QFilter("biz_entity.number", "=", entityNumber), new QFilter("enable", "=", UseStatusEnum.ENABLED.getValue())});
        return DynamicDataMapper.convert(mapping, MetricMapping.class);
    }

    /**
     * Hands the model's rows to the consumer as records of the business entity: each mapped model field's value in
     * the business field of its mapping row.
     */
    public static void getMetricsData(MetricMapping metricMapping, Consumer<List<DynamicObject>> consumer) {
        MainEntityType bizEntityType = EntityMetadataCache.getDataEntityType(metricMapping.getBizEntity().getNumber());
        List<Row> rows = MetricServiceHolder.getMetricService().getMetricRows(metricMapping.getMetricEntityIdentity());
        consumer.accept(rows.stream().map(row -> {
            DynamicObject data = new DynamicObject(bizEntityType);
            for (MetricMappingEntry entry : metricMapping.getMetricMappingEntry()) {
                data.set(entry.getBizEntityFieldKey(), value(row, entry.getMetricFieldKey()));
            }
            return data;
        }).collect(Collectors.toList()));
    }

    /**
     * The row's value of the model field, or null when the row has no such field.
     */
    static Object value(Row row, String fieldName) {
        try {
            return row.get(fieldName);
        } catch (NoSuchFieldException | ModelException e) {
            return null;
        }
    }
}
