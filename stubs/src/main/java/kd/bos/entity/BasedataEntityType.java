// Stand-in for the host: the type of a base-data entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    private int masteridType;
    private String masteridPropName;

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    /** The field that holds a record's number; in the stand-in's base data always "number". */
    public String getNumberProperty() {
        return "number";
    }
}
