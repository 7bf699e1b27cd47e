package kd.scmc.scmdi.business.metric.vo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;

/**
 * A metric mapping (scmdi_metrics_mapping): which analysis model fills which business entity, field by field.
 */
public class MetricMapping {

    private Long id;
    private UseStatusEnum enable;
    private Boolean sysPreset;
    private BosEntity bizEntity;
    private String metricEntityIdentity;
    private String metricEntityName;
    private List<MetricMappingEntry> metricMappingEntry;

    public Long getId() {
        return id;
    }

    public UseStatusEnum getEnable() {
        return enable;
    }

    public Boolean getSysPreset() {
        return sysPreset;
    }

    public BosEntity getBizEntity() {
        return bizEntity;
    }

    public String getMetricEntityIdentity() {
        return metricEntityIdentity;
    }

    public void setMetricEntityName(String metricEntityName) {
        this.metricEntityName = metricEntityName;
    }

    public List<MetricMappingEntry> getMetricMappingEntry() {
        return metricMappingEntry;
    }

    public List<MetricMappingEntry> getMappingEntryOfFiledType(FieldTypeEnum fieldType) {
        return metricMappingEntry.stream().filter(entry -> entry.getFieldType() == fieldType).collect(Collectors.toList());
    }

    /**
     * The business-entity keys of every row.
     */
    public List<String> getBizFieldKeys() {
        return metricMappingEntry.stream().map(MetricMappingEntry::getBizEntityFieldKey).collect(Collectors.toList());
    }

    /**
     * The dimension values of a record, key=value joined with ";" in row order: two records of the same dimensions
     * give the same fingerprint.
     */
    public String generateFingerPrint(DynamicObject target) {
        return getMappingEntryOfFiledType(FieldTypeEnum.DIMENSION).stream()
                .map(entry -> entry.getBizEntityFieldKey() + "=" + plainValue(target.get(entry.getBizEntityFieldKey())))
                .collect(Collectors.joining(";"));
    }

    /**
     * Whether two values of one field are the same: a record counts as its pk, numbers by value.
     */
    public static boolean sameValue(Object left, Object right) {
        return Objects.equals(plainValue(left), plainValue(right));
    }

    private static String plainValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : value.toString();
    }
}
