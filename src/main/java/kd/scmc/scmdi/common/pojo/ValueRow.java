package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;
import java.util.Map;

/**
 * One row of target values: the base data chosen per dimension key, and the value per period key.
 */
public class ValueRow {

    private Map<String, Object> selectedBaseData;
    private Map<String, BigDecimal> values;

    public Map<String, Object> getSelectedBaseData() {
        return selectedBaseData;
    }

    public void setSelectedBaseData(Map<String, Object> selectedBaseData) {
        this.selectedBaseData = selectedBaseData;
    }

    public Map<String, BigDecimal> getValues() {
        return values;
    }

    public void setValues(Map<String, BigDecimal> values) {
        this.values = values;
    }
}
