/*
 * Carries one field pair of a metric mapping: the model field key read from a metric row, and the
 * business-entity key that value is written to. It also holds display names and a field type. A
 * DIMENSION type marks the pair as one used for fingerprints and for matching warning results to
 * rows.
 */
package kd.scmc.scmdi.business.metric.vo;

import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;

/**
 * A row of a metric mapping: a model field and the business-entity field it fills.
 */
public class MetricMappingEntry {

    /**
     * Read from a metric row through MetricDataHelper.value. A key missing from the row yields
     * null there rather than an error.
     */
    private String metricFieldKey;
    private String metricFieldName;
    private String bizEntityFieldKey;
    private String bizEntityFieldName;
    private FieldTypeEnum fieldType;

    public String getMetricFieldKey() {
        return metricFieldKey;
    }

    public void setMetricFieldKey(String metricFieldKey) {
        this.metricFieldKey = metricFieldKey;
    }

    public void setMetricFieldName(String metricFieldName) {
        this.metricFieldName = metricFieldName;
    }

    public String getBizEntityFieldKey() {
        return bizEntityFieldKey;
    }

    public void setBizEntityFieldKey(String bizEntityFieldKey) {
        this.bizEntityFieldKey = bizEntityFieldKey;
    }

    public String getBizEntityFieldName() {
        return bizEntityFieldName;
    }

    public void setBizEntityFieldName(String bizEntityFieldName) {
        this.bizEntityFieldName = bizEntityFieldName;
    }

    public FieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }
}
