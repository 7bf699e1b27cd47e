package kd.scmc.scmdi.common.enumeration;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * The period grain of an assessment target: the periods whose values a target holds.
 */
public enum PeriodType {
    MONTH, QUARTER, YEAR, CONSTANT;

    /**
     * The periods in column order, key to label: a key names the value field of the grid and of the Excel template,
     * a label heads its column.
     */
    public Map<String, String> getPeriods() {
        Map<String, String> periods = new LinkedHashMap<>();
        switch (this) {
            case MONTH:
                for (int i = 1; i <= 12; i++) {
                    periods.put("month" + i, String.format(ResManager.loadKDString("%d月", "PeriodType_0", "scmc-scmdi-form"), i));
                }
                break;
            case QUARTER:
                for (int i = 1; i <= 4; i++) {
                    periods.put("quarter" + i, String.format(ResManager.loadKDString("第%d季度", "PeriodType_1", "scmc-scmdi-form"), i));
                }
                break;
            case YEAR:
                periods.put("year", ResManager.loadKDString("全年", "PeriodType_2", "scmc-scmdi-form"));
                break;
            default:
                periods.put("constant", ResManager.loadKDString("目标值", "PeriodType_3", "scmc-scmdi-form"));
                break;
        }
        return periods;
    }
}
