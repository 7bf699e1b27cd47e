/*
 * Mutable holder for one imported metric. Number, name and dimension list are replaced through
 * setters, while attributes is one insertion-ordered map created with the object and only added
 * to.
 */
package kd.scmc.scmdi.form.vo.metric;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A metric chosen for import: its number, name, dimensions, and attributes that tell where it came from.
 */
public class MetricImportResult {

    private String number;

    private String name;

    /**
     * Null until setDimensionList is called.
     */
    private List<MetricImportDimensionResult> dimensionList;

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MetricImportDimensionResult> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<MetricImportDimensionResult> dimensionList) {
        this.dimensionList = dimensionList;
    }

    /**
     * Returns the map itself, so changes made through it change this object.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * A repeated key overwrites the earlier value but keeps its first position in iteration order.
     */
    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
