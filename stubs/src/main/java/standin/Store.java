// Stand-in for the host: the in-memory database, records per entity number, kept as copies.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreateDateProp;

public final class Store {

    private static Store current = new Store();

    /**
     * Records live only in this in-memory map and are lost on reset, whereas the host keeps them
     * in its database.
     */
    private final Map<String, LinkedHashMap<String, DynamicObject>> tables = new HashMap<>();
    private final Map<String, MainEntityType> inferred = new HashMap<>();
    private long nextId = 100001L;

    public static Store get() {
        return current;
    }

    /** Empties the store and the seeded metadata: every run and test starts from nothing. */
    public static void reset() {
        current = new Store();
        Meta.reset();
    }

    public synchronized long newId() {
        return nextId++;
    }

    MainEntityType inferredType(String entity) {
        return inferred.get(entity);
    }

    private LinkedHashMap<String, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Stores records given as JSON objects; an entity with no metadata gets a type inferred from them. */
    @SuppressWarnings("unchecked")
    public synchronized void seed(String entity, List<Map<String, Object>> records) {
        if (Meta.form(entity) == null && !inferred.containsKey(entity)) {
            inferred.put(entity, Meta.infer(entity, records));
        }
        DynamicObjectType type = Meta.entityType(entity);
        for (Map<String, Object> record : records) {
            DynamicObject object = new DynamicObject(type);
            fill(object, record);
            save(object);
        }
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject object, Map<String, Object> record) {
        for (Map.Entry<String, Object> value : record.entrySet()) {
            IDataEntityProperty property = object.getDynamicObjectType().getProperty(value.getKey());
            if (property instanceof DynamicCollectionProperty && value.getValue() instanceof List) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(value.getKey());
                for (Object row : (List<Object>) value.getValue()) {
                    DynamicObject newRow = rows.addNew();
                    if (row instanceof Map) {
                        fill(newRow, (Map<String, Object>) row);
                    } else {
                        newRow.set("fbasedataid", row);
                    }
                }
            } else {
                object.set(value.getKey(), value.getValue());
            }
        }
    }

    /** Saves a record: a new one gets its id (and an empty billno one) in place; entry rows get ids and seq. */
    public synchronized void save(DynamicObject object) {
        DynamicObjectType type = object.getDynamicObjectType();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof CreateDateProp && object.get(property) == null) { // stamped on the first save
                object.set(property, new Date());
            }
        }
        assignIds(object);
        if (type.getProperty("billno") != null && (object.getString("billno") == null || object.getString("billno").isEmpty())) {
            object.set("billno", type.getName().replace("scmdi_", "").toUpperCase() + "-" + object.getPkValue());
        }
        table(type.getName()).put(key(object.getPkValue()), copy(object, true));
    }

    private void assignIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || !(pk instanceof String) && Values.toLong(pk) == 0L) {
            object.set(object.getDynamicObjectType().getPrimaryKey(), newId());
        }
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (row.getDynamicObjectType().getPrimaryKey() != null) {
                        assignIds(row);
                    }
                    if (row.containsProperty("seq")) {
                        row.set("seq", i + 1);
                    }
                }
            }
        }
    }

    public synchronized void delete(String entity, Object pk) {
        table(entity).remove(key(pk));
    }

    public synchronized boolean contains(String entity, Object pk) {
        return load(entity, pk) != null;
    }

    /** The entity whose table (metadata alias) has this name. */
    public synchronized String entityOfAlias(String alias) {
        for (Map.Entry<String, LinkedHashMap<String, DynamicObject>> table : tables.entrySet()) {
            if (alias.equalsIgnoreCase(Meta.entityType(table.getKey()).getAlias())) {
                return table.getKey();
            }
        }
        throw new IllegalArgumentException("No table " + alias);
    }

    /** Whether a stored record (or one of its entry rows) refers to entity/pk through base data. */
    public synchronized boolean isReferenced(String entity, Object pk) {
        for (LinkedHashMap<String, DynamicObject> table : tables.values()) {
            for (DynamicObject record : table.values()) {
                if (refersTo(record, entity, pk)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean refersTo(DynamicObject record, String entity, Object pk) {
        for (IDataEntityProperty property : record.getDynamicObjectType().getProperties()) {
            Object value = record.rawValues().get(property.getName());
            if (value instanceof Ref && ((Ref) value).entity.equals(entity) && Values.same(((Ref) value).pk, pk)) {
                return true;
            }
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (refersTo(row, entity, pk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A copy of the stored record, or null. */
    public synchronized DynamicObject load(String entity, Object pk) {
        for (String table : family(entity)) {
            DynamicObject stored = pk == null ? null : table(table).get(key(pk));
            if (stored != null) {
                return copy(stored, false);
            }
        }
        return null;
    }

    /** The value of a base-data field that refers to entity/pk. */
    public DynamicObject reference(String entity, Object pk) {
        return load(entity, pk);
    }

    /** Copies of every stored record of the entity, in the order they were first saved. */
    public synchronized List<DynamicObject> records(String entity) {
        List<DynamicObject> copies = new ArrayList<>();
        for (String table : family(entity)) {
            for (DynamicObject stored : table(table).values()) {
                copies.add(copy(stored, false));
            }
        }
        return copies;
    }

    /**
     * The tables a read of the entity sees: its own, then those of the other forms built on the same template
     * (metadata "inherits"), which keep their records in the template's table.
     */
    private List<String> family(String entity) {
        List<String> family = new ArrayList<>();
        family.add(entity);
        String root = root(entity);
        tables.keySet().stream().filter(other -> !other.equals(entity) && root.equals(root(other))).sorted().forEach(family::add);
        return family;
    }

    private static String root(String entity) {
        Meta.Form form = Meta.form(entity);
        String parent = form == null ? null : form.json.getString("inherits");
        return parent == null ? entity : root(parent);
    }

    private static String key(Object pk) {
        return Values.text(pk);
    }

    /** A deep copy; when storing, base data values become references by pk. */
    static DynamicObject copy(DynamicObject source, boolean storing) {
        DynamicObject copy = new DynamicObject(source.getDynamicObjectType());
        Map<String, Object> from = source.rawValues();
        Map<String, Object> to = copy.rawValues();
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = from.get(name);
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, storing));
                }
            } else if (property instanceof DynamicComplexProperty && value instanceof DynamicObject) {
                DynamicObject referenced = (DynamicObject) value;
                boolean byPk = storing && referenced.getPkValue() != null && property instanceof BasedataProp;
                to.put(name, byPk ? new Ref(((BasedataProp) property).getBaseEntityId(), referenced.getPkValue()) : copy(referenced, storing));
            } else if (value instanceof Date) {
                to.put(name, new Date(((Date) value).getTime()));
            } else if (value instanceof ILocaleString) {
                to.put(name, Values.convert(ILocaleString.class, value));
            } else {
                to.put(name, value);
            }
        }
        return copy;
    }
}
