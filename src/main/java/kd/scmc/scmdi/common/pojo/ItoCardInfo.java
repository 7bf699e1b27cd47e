/*
 * Holds a chart's data: one list of axis labels and two maps from series name to value arrays.
 */
package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 存货周转图表: the period axis and the bar and line series by name.
 */
public class ItoCardInfo {

    private List<String> periodAxis;
    /**
     * The setters store the given map and arrays without copying, so a caller that later changes
     * them changes what the card holds.
     */
    private Map<String, BigDecimal[]> barChartData;
    private Map<String, BigDecimal[]> lineChartData;

    public List<String> getPeriodAxis() {
        return periodAxis;
    }

    public void setPeriodAxis(List<String> periodAxis) {
        this.periodAxis = periodAxis;
    }

    public Map<String, BigDecimal[]> getBarChartData() {
        return barChartData;
    }

    public void setBarChartData(Map<String, BigDecimal[]> barChartData) {
        this.barChartData = barChartData;
    }

    public Map<String, BigDecimal[]> getLineChartData() {
        return lineChartData;
    }

    public void setLineChartData(Map<String, BigDecimal[]> lineChartData) {
        this.lineChartData = lineChartData;
    }
}
