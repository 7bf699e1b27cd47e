/*
 * Metric definition state with its enable flag and its dimension rows. readyToEnable decides from
 * the rows whether enough is set up for the definition to be switched on.
 */
package kd.scmc.scmdi.form.vo.metric;

import java.util.List;

import kd.scmc.scmdi.form.enumeration.metric.DimensionTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName : MetricDefinitionVo
 */

public class MetricDefinitionVo {


    private String enable;

    private List<MetricDefinitionEntryVo> metricDimensionEntry;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public List<MetricDefinitionEntryVo> getMetricDimensionEntry() {
        return metricDimensionEntry;
    }

    public void setMetricDimensionEntry(List<MetricDefinitionEntryVo> metricDimensionEntry) {
        this.metricDimensionEntry = metricDimensionEntry;
    }

    /**
     * True when at least one row is complete: it has a type, and either that type needs no object
     * or the row's object string is non-empty. A null or empty list gives false. Example: a row
     * with a null type plus a row whose type needs an object but whose object is "" give false;
     * adding one row whose type needs no object makes the result true.
     */
    public boolean readyToEnable() {
        return metricDimensionEntry != null && metricDimensionEntry.stream().anyMatch(
                metricDefinitionEntryVo -> {
                    DimensionTypeEnum dimensionType = metricDefinitionEntryVo.getDimensionType();
                    if (dimensionType == null) {
                        return false;
                    }
                    if (!dimensionType.isObjectRequired()) {
                        return true;
                    }
                    return StringUtils.isNotEmpty(metricDefinitionEntryVo.getDimensionObject());
                }
        );
    }
}
