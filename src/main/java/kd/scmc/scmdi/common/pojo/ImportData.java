package kd.scmc.scmdi.common.pojo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One data row of an imported Excel file: the base-data number per dimension key, and the value per period key.
 */
public class ImportData {

    private final Map<String, String> dimensionMap = new LinkedHashMap<>();
    private final Map<String, BigDecimal> valueMap = new LinkedHashMap<>();

    public void setDimension(String dimensionKey, String number) {
        dimensionMap.put(dimensionKey, number);
    }

    public void setValue(String periodKey, BigDecimal value) {
        valueMap.put(periodKey, value);
    }

    public Map<String, String> getDimensionMap() {
        return dimensionMap;
    }

    public Map<String, BigDecimal> getValueMap() {
        return valueMap;
    }
}
