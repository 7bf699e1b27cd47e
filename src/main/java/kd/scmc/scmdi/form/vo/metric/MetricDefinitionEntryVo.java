/*
 * Holds one dimension row of a metric definition: its number, name and type, the object the
 * dimension points to, and a separate map form of that object. MetricDefinitionVo checks these
 * rows before a definition may be enabled.
 */
package kd.scmc.scmdi.form.vo.metric;

import java.util.Map;

import kd.scmc.scmdi.form.enumeration.metric.DimensionTypeEnum;

/**
 * @ClassName : MetricDefinitionEntryVo
 */
public class MetricDefinitionEntryVo {

    private String dimensionNumber;

    private String dimensionName;

    /**
     * A null type makes this row count as not ready in MetricDefinitionVo.readyToEnable.
     */
    private DimensionTypeEnum dimensionType;

    /**
     * Must be non-empty when the type says an object is required, or this row cannot make the
     * definition ready.
     */
    private String dimensionObject;

    private Map<String, Object> dimensionObjectJson;

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getDimensionObject() {
        return dimensionObject;
    }

    public void setDimensionObject(String dimensionObject) {
        this.dimensionObject = dimensionObject;
    }

    public DimensionTypeEnum getDimensionType() {
        return dimensionType;
    }

    public void setDimensionType(DimensionTypeEnum dimensionType) {
        this.dimensionType = dimensionType;
    }

    public Map<String, Object> getDimensionObjectJson() {
        return dimensionObjectJson;
    }

    public void setDimensionObjectJson(Map<String, Object> dimensionObjectJson) {
        this.dimensionObjectJson = dimensionObjectJson;
    }
}
