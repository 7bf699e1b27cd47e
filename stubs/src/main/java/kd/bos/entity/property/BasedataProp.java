// Stand-in for the host: a base-data field; it holds the referenced record's DynamicObject.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicComplexProperty {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        return type != null ? type : standin.Meta.entityType(baseEntityId);
    }

    /** The referenced record's name, else its number. */
    public String getDisplayValue(Object value) {
        if (!(value instanceof DynamicObject)) {
            return null;
        }
        DynamicObject record = (DynamicObject) value;
        String key = record.containsProperty("name") ? "name" : "number";
        return record.containsProperty(key) ? record.getString(key) : standin.Values.text(record.getPkValue());
    }

    public DynamicSimpleProperty createRefIDProp() {
        DynamicSimpleProperty property = new DynamicSimpleProperty(getName() + "_id", Object.class, null);
        property.setDbIgnore(true);
        return property;
    }

    /**
     * Both ref-id setters ignore their argument in this stub, unlike the platform's BasedataProp,
     * which keeps the ref-id property name and property that were set.
     */
    public void setRefIdPropName(String refIdPropName) {
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
    }
}
