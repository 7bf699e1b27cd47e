/*
 * Converts platform DynamicObject data into plain Java objects by reflection, either once or as a
 * live view. The one-off convert works in three steps: fill walks the instance fields of the class
 * and its superclasses, propertyName picks each source property, and value turns the raw property
 * into the field's declared type, recursing into lists and nested objects. The view-bound convert
 * returns a cglib subclass. On each intercepted call it refills its fields from the model's
 * current header or entry row, and for a one-argument set method it first writes the argument back
 * through modelValue. Entry rows under a live object become live proxies bound to their own entry
 * key and row index.
 */
package kd.scmc.scmdi.common.utils.mapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicEnumValue;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicField;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicOrientValue;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;

/**
 * Maps a DynamicObject to a plain object. A field reads the property named by {@link DynamicField}, otherwise its
 * name in snake_case (monitorDay reads monitor_day); id reads the primary key; a field marked
 * {@link DynamicOrientValue} gets the DynamicObject itself. Properties the object does not hold are skipped.
 * Enums map by the field marked {@link DynamicEnumValue}, else by constant name; a multi-select text ",A,B,"
 * becomes a list of texts (none selected: an empty list); base data becomes a nested object; multi-select base data and entries become lists in
 * row order.
 */
public final class DynamicDataMapper {

    private DynamicDataMapper() {
    }

    /**
     * A null source gives null, not an empty object. The type needs a no-argument constructor of
     * any visibility, and a field whose property the source lacks keeps whatever that constructor
     * left in it.
     */
    public static <T> T convert(DynamicObject source, Class<T> type) {
        if (source == null) {
            return null;
        }
        T target = newInstance(type);
        // A null view makes every entry list inside a plain snapshot rather than live rows.
        fill(target, type, source, null);
        return target;
    }

    public static <T> List<T> convertCollection(DynamicObject[] sources, Class<T> type) {
        return convertAll(Arrays.asList(sources), type);
    }

    public static <T> List<T> convertCollection(DynamicObjectCollection sources, Class<T> type) {
        return convertAll(sources, type);
    }

    /**
     * One result per source, in source order; a null source gives a null entry.
     */
    private static <T> List<T> convertAll(List<DynamicObject> sources, Class<T> type) {
        return sources.stream().map(source -> convert(source, type)).collect(Collectors.toList());
    }

    /**
     * A live object on the view's model: each call reads the model's current values first, and a setter also
     * writes its value into the model (entry rows into their own row), so plug-ins see what the user changed.
     */
    public static <T> T convert(DynamicObject source, Class<T> type, IFormView view) {
        // Row -1 is never used as an index: with no entry key, current reads the header data
        // entity.
        return live(type, view, null, -1);
    }

    private static <T> T live(Class<T> type, IFormView view, String entryKey, int row) {
        // The proxy subclasses type, so type must not be final and needs a constructor the
        // Enhancer can call; enhancer.create below uses the no-argument one.
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(type);
        enhancer.setCallback((MethodInterceptor) (proxy, method, args, methodProxy) -> {
            // Read on every call, so getters see the model as it is now. It is null when an entry
            // has fewer rows than this proxy's index, and then the call just runs on the fields as
            // last filled.
            DynamicObject current = current(view.getModel(), entryKey, row);
            if (current != null) {
                fill(proxy, type, current, view);
                // Setters are recognised only by name and a single argument. The order is: fill
                // refreshes the fields, write pushes the argument into the model, then invokeSuper
                // stores it in the field. For example, setMonitorDay(5) sets monitor_day in the
                // model, then monitorDay on the object.
                if (args.length == 1 && method.getName().startsWith("set")) {
                    write(view.getModel(), entryKey, row, type, method.getName().substring(3), args[0], current);
                }
            }
            // Runs the class's own method body on the proxy, so it reads or writes the fields just
            // refilled.
            return methodProxy.invokeSuper(proxy, args);
        });
        return type.cast(enhancer.create());
    }

    /**
     * Header when entryKey is null; otherwise the row at the index, or null once the entry has
     * shrunk, e.g. row 2 of an entry now holding 2 rows.
     */
    private static DynamicObject current(IDataModel model, String entryKey, int row) {
        if (entryKey == null) {
            return model.getDataEntity(true);
        }
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        return row < rows.size() ? rows.get(row) : null;
    }

    private static void write(IDataModel model, String entryKey, int row, Class<?> type, String property, Object value, DynamicObject current) {
        // The setter suffix maps back to a field by lowering its first letter, so "MonitorDay"
        // becomes monitorDay. A setter with no such field, or one on the DynamicOrientValue field,
        // writes nothing.
        Field field = findField(type, Character.toLowerCase(property.charAt(0)) + property.substring(1));
        if (field == null || field.isAnnotationPresent(DynamicOrientValue.class)) {
            return;
        }
        String name = propertyName(field);
        // The primary key is never written from a setter, and properties the current entity lacks
        // are skipped.
        if ("id".equals(name) || !current.containsProperty(name)) {
            return;
        }
        // Header values use setValue by name; entry values also pass this proxy's row index.
        if (entryKey == null) {
            model.setValue(name, modelValue(value));
        } else {
            model.setValue(name, modelValue(value), row);
        }
    }

    /**
     * Sets every field that has a source, overwriting values a setter stored earlier; a field with
     * no matching property keeps its value.
     */
    private static void fill(Object target, Class<?> type, DynamicObject source, IFormView view) {
        for (Field field : fields(type)) {
            Object value;
            if (field.isAnnotationPresent(DynamicOrientValue.class)) {
                value = source;
            } else {
                String name = propertyName(field);
                // A field mapped to "id" reads the primary key when the entity type has one;
                // otherwise it reads an ordinary id property, if the object holds one.
                if ("id".equals(name) && source.getDataEntityType().getPrimaryKey() != null) {
                    value = value(source.getPkValue(), field.getGenericType(), view, name);
                } else if (source.containsProperty(name)) {
                    value = value(source.get(name), field.getGenericType(), view, name);
                } else {
                    continue;
                }
            }
            // Null is not assigned to primitive fields, which would throw; an int field keeps its
            // old value, 0 on a new object.
            if (value != null || !field.getType().isPrimitive()) {
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The checks run in order and the first match wins, keyed on the raw class of the field's
     * declared type; a DynamicObject field takes the raw object unchanged.
     */
    private static Object value(Object raw, Type type, IFormView view, String name) {
        Class<?> cls = rawClass(type);
        if (raw == null && List.class.isAssignableFrom(cls)) {
            return new ArrayList<>();
        }
        if (raw == null || cls == DynamicObject.class) {
            return raw;
        }
        if (cls == String.class) {
            return text(raw);
        }
        // Numbers go through BigDecimal and lose any fraction, so 12.7 becomes 12. Blank text
        // gives null; other non-numeric text throws NumberFormatException.
        if (cls == Long.class || cls == long.class) {
            BigDecimal number = number(raw);
            return number == null ? null : number.longValue();
        }
        if (cls == Integer.class || cls == int.class) {
            BigDecimal number = number(raw);
            return number == null ? null : number.intValue();
        }
        if (cls == BigDecimal.class) {
            return number(raw);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            // A number is true unless zero, so 2 gives true. Text is true only for "1" or "true"
            // in any case, so "yes" gives false.
            return raw instanceof Boolean ? raw : raw instanceof Number ? ((Number) raw).intValue() != 0
                    : "1".equals(text(raw)) || "true".equalsIgnoreCase(text(raw));
        }
        if (cls == Date.class) {
            // Only a value already holding a Date is kept; any other raw type gives null.
            return raw instanceof Date ? raw : null;
        }
        if (cls.isEnum()) {
            // Matched on the raw value's text: with StatusEnum, "B" gives SUBMITTED and an unknown
            // code gives null.
            return enumOf(cls, text(raw));
        }
        if (Map.class.isAssignableFrom(cls)) {
            // A blank text gives null; other text must be a JSON object, parsed by fastjson.
            return raw instanceof Map ? raw : text(raw).trim().isEmpty() ? null : JSON.parseObject(text(raw));
        }
        if (List.class.isAssignableFrom(cls)) {
            // A raw List without type arguments takes Object as its element type.
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            if (raw instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) raw;
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    // A row holding fbasedataid is a multi-select base data row; its element is
                    // the referenced base data, not the link row.
                    boolean multiBasedata = row.containsProperty("fbasedataid");
                    // Entry rows become live proxies only with a view and an element class outside
                    // java.*. So a List<String> of rows maps to their primary keys as text.
                    boolean entryRow = !multiBasedata && view != null && !rawClass(element).getName().startsWith("java.");
                    // A live row is bound to the list field's property name as its entry key and
                    // to index i.
                    list.add(entryRow ? live(rawClass(element), view, name, i)
                            : value(multiBasedata ? row.get("fbasedataid") : row, element, null, name));
                }
            } else {
                // Text splits on commas and blank parts are skipped: ",A,B," gives [A, B] and an
                // empty text gives an empty list. Each part is converted to the element type.
                for (String part : text(raw).split(",")) {
                    if (!part.trim().isEmpty()) {
                        list.add(value(part, element, null, name));
                    }
                }
            }
            return list;
        }
        if (raw instanceof DynamicObject) {
            // Nested base data becomes a one-off copy, even inside a live object.
            return convert((DynamicObject) raw, cls);
        }
        // Any other type keeps the raw value only when it already has that class, else null.
        return cls.isInstance(raw) ? raw : null;
    }

    /** The value a setter writes into the model: a stored enum value, ",A,B," for texts, ids for objects. */
    private static Object modelValue(Object value) {
        // These pass to the model as they are.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date || value instanceof DynamicObject || value instanceof ILocaleString) {
            return value;
        }
        if (value instanceof Enum) {
            // StatusEnum.AUDITED writes "C". An enum without a DynamicEnumValue field writes its
            // constant name, matching what enumOf reads back.
            Field valueField = enumValueField(value.getClass());
            return valueField == null ? ((Enum<?>) value).name() : read(valueField, value);
        }
        if (value instanceof Map) {
            // Serialised as JSON text, which value() parses back into a Map.
            return JSON.toJSONString(value);
        }
        if (value instanceof Collection) {
            Collection<?> items = (Collection<?>) value;
            // allMatch is true on an empty collection, so any empty list writes an empty text;
            // ["A", "B"] writes ",A,B,".
            if (items.stream().allMatch(item -> item instanceof String)) {
                return items.isEmpty() ? "" : "," + items.stream().map(String.class::cast).collect(Collectors.joining(",")) + ",";
            }
            // Mixed or non-text items become an array of their ids.
            return items.stream().map(DynamicDataMapper::idOf).toArray();
        }
        return idOf(value);
    }

    /**
     * Reads a field named id anywhere in the class chain; an object without one is returned
     * itself.
     */
    private static Object idOf(Object value) {
        Field id = findField(value.getClass(), "id");
        return id == null ? value : read(id, value);
    }

    /**
     * Compares text forms, so a stored value of any type matches through String.valueOf.
     * FieldTypeEnum gets DIMENSION for "2", and no match gives null.
     */
    private static Object enumOf(Class<?> type, String text) {
        Field valueField = enumValueField(type);
        for (Object constant : type.getEnumConstants()) {
            Object value = valueField == null ? ((Enum<?>) constant).name() : read(valueField, constant);
            if (String.valueOf(value).equals(text)) {
                return constant;
            }
        }
        return null;
    }

    private static Field enumValueField(Class<?> type) {
        // A constant with its own body has an anonymous subclass whose isEnum is false, so its
        // superclass holds the declared fields.
        Class<?> enumType = type.isEnum() ? type : type.getSuperclass();
        for (Field field : enumType.getDeclaredFields()) {
            if (field.isAnnotationPresent(DynamicEnumValue.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static String text(Object raw) {
        // A locale string gives the value for the current language; base data gives its primary
        // key as text.
        if (raw instanceof ILocaleString) {
            return ((ILocaleString) raw).getLocaleValue();
        }
        if (raw instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) raw).getPkValue());
        }
        return String.valueOf(raw);
    }

    private static BigDecimal number(Object raw) {
        if (raw instanceof BigDecimal) {
            return (BigDecimal) raw;
        }
        if (raw instanceof Number) {
            // Going through toString keeps the shown digits: 0.1 as a double becomes 0.1, not its
            // binary expansion.
            return new BigDecimal(raw.toString());
        }
        if (raw instanceof Boolean) {
            return (Boolean) raw ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (raw instanceof DynamicObject) {
            return number(((DynamicObject) raw).getPkValue());
        }
        String text = text(raw).trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    /**
     * Without the annotation, each upper-case letter becomes an underscore plus its lower case:
     * monitorDay gives monitor_day, and taxID gives tax_i_d.
     */
    private static String propertyName(Field field) {
        DynamicField dynamicField = field.getAnnotation(DynamicField.class);
        if (dynamicField != null) {
            return dynamicField.value();
        }
        StringBuilder name = new StringBuilder();
        for (char c : field.getName().toCharArray()) {
            if (Character.isUpperCase(c)) {
                name.append('_').append(Character.toLowerCase(c));
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come before inherited ones; static and synthetic fields are left out and
        // the rest are made accessible.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field findField(Class<?> type, String name) {
        // The first hit wins, so a subclass field hides an inherited one of the same name.
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> rawClass(Type type) {
        // List<Foo> gives List; a type variable or wildcard gives Object.
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            // Any visibility works; a class without a no-argument constructor fails with an
            // IllegalStateException naming it.
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
