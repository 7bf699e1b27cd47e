// Stand-in for the host: a record (or entry row) of a DynamicObjectType, values by property.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import standin.Ref;
import standin.Values;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                set(property, null);
            } else if (((DynamicProperty) property).getDefValue() != null) {
                values.put(property.getName(), ((DynamicProperty) property).convert(((DynamicProperty) property).getDefValue()));
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        ISimpleProperty primaryKey = type.getPrimaryKey();
        return primaryKey == null ? null : values.get(primaryKey.getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            return get(property);
        }
        IDataEntityProperty reference = referenceOfIdName(name);
        if (reference != null) {
            Object value = values.get(reference.getName());
            return value instanceof Ref ? ((Ref) value).getPk() : value == null ? null : ((DynamicObject) value).getPkValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("No property " + name + " on " + type.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index));
    }

    public Object get(IDataEntityProperty property) {
        Object value = values.get(property.getName());
        if (value instanceof Ref) {
            value = ((Ref) value).resolve();
            values.put(property.getName(), value);
        }
        return value;
    }

    private IDataEntityProperty referenceOfIdName(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        IDataEntityProperty property = type.getProperty(name.substring(0, name.length() - 3));
        return property instanceof DynamicComplexProperty ? property : null;
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            property = referenceOfIdName(name);
        }
        if (property == null) {
            throw new IllegalArgumentException("No property " + name + " on " + type.getName());
        }
        set(property, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        String name = property.getName();
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType itemType = ((DynamicCollectionProperty) property).getItemType();
            DynamicObjectCollection rows = value == null ? new DynamicObjectCollection(itemType, this) : (DynamicObjectCollection) value;
            rows.adopt(itemType, this);
            values.put(name, rows);
        } else if (property instanceof DynamicComplexProperty) {
            values.put(name, reference((DynamicComplexProperty) property, value));
        } else {
            values.put(name, ((DynamicProperty) property).convert(value));
        }
    }

    private static Object reference(DynamicComplexProperty property, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof Ref) {
            return value;
        }
        if ("".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L) {
            return null;
        }
        String entity = property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : property.getComplexType().getName();
        return new Ref(entity, value);
    }

    /** The values as held, base data not yet loaded left as {@link Ref}; for the stand-in's store. */
    public Map<String, Object> rawValues() {
        return values;
    }

    public String getString(String name) {
        return Values.text(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(Values.text(value));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
