// Stand-in for the host: a base-data field; it holds the referenced record's DynamicObject.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicComplexProperty {

    private String baseEntityId;
    private String refIdPropName;
    private DynamicSimpleProperty refIdProp;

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
    public Object getDisplayValue(DynamicObject value) {
        if (value == null) {
            return null;
        }
        DynamicObjectType type = value.getDynamicObjectType();
        String key = type.getProperty("name") != null ? "name" : "number";
        return type.getProperty(key) == null ? value.getPkValue() : value.getString(key);
    }

    public DynamicSimpleProperty createRefIDProp() {
        DynamicSimpleProperty property = new DynamicSimpleProperty(getName() + "_id", Object.class, null);
        property.setDbIgnore(true);
        return property;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicSimpleProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }
}
