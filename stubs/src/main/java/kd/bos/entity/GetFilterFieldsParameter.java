// Stand-in for the host: which entity's fields a filter grid offers.
package kd.bos.entity;

public class GetFilterFieldsParameter {

    private final MainEntityType entityType;

    public GetFilterFieldsParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setbCompatibleProductMode(boolean compatible) {
    }

    public void setNeedFieldCompareType(boolean need) {
    }
}
