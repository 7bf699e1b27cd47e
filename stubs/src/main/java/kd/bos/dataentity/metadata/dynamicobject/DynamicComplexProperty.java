// Stand-in for the host: a property holding a reference to another entity's DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {

    private DynamicObjectType complexType;

    public DynamicComplexProperty() {
        setPropertyType(kd.bos.dataentity.entity.DynamicObject.class);
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    @Override
    public Object convert(Object value) {
        return value;
    }
}
