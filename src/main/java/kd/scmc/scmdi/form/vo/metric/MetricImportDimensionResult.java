package kd.scmc.scmdi.form.vo.metric;

/**
 * A dimension of an imported metric: its number and name in the analysis model.
 */
public class MetricImportDimensionResult {

    private String dimensionNumber;

    private String dimensionName;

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
}
