package kd.scmc.scmdi.common.pojo;

import java.util.Objects;

/**
 * An assessment dimension: a base-data field of the business object that a metric is mapped to.
 */
public class DimensionEntryInfo {

    private String dimensionIdentity;
    private String dimensionName;
    private String metaDataNumber;

    /** The field key on the business object. */
    public String getDimensionIdentity() {
        return dimensionIdentity;
    }

    public void setDimensionIdentity(String dimensionIdentity) {
        this.dimensionIdentity = dimensionIdentity;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    /** The number of the base-data entity the field refers to. */
    public String getMetaDataNumber() {
        return metaDataNumber;
    }

    public void setMetaDataNumber(String metaDataNumber) {
        this.metaDataNumber = metaDataNumber;
    }

    /**
     * The key of the dimension's column in the value grid and the Excel template: the field key with a prefix, so
     * that it cannot clash with the grid's own fields.
     */
    public String getDimensionWithPrefix() {
        return "dim_" + dimensionIdentity;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DimensionEntryInfo)) {
            return false;
        }
        DimensionEntryInfo other = (DimensionEntryInfo) o;
        return Objects.equals(dimensionIdentity, other.dimensionIdentity) && Objects.equals(dimensionName, other.dimensionName)
                && Objects.equals(metaDataNumber, other.metaDataNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimensionIdentity, dimensionName, metaDataNumber);
    }
}
