// Stand-in for the host: the type of a base-data entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    /** The stand-in's base data has no master records (kind 0). */
    public int getMasteridType() {
        return 0;
    }

    public String getMasteridPropName() {
        return null;
    }

    /** The field that holds a record's number; in the stand-in's base data always "number". */
    public String getNumberProperty() {
        return "number";
    }
}
