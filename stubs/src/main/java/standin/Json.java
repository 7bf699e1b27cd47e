// Stand-in for the host: records and values as JSON, for what the runner prints.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.property.MulBasedataProp;

public final class Json {

    private Json() {
    }

    public static String text(Object value) {
        return JSON.toJSONString(plain(value), SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String pretty(Object value) {
        return JSON.toJSONString(plain(value), SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A value as plain maps, lists and texts; a referenced record shows as its id, number and name. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return record((DynamicObject) value);
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Date || value instanceof BigDecimal) {
            return Values.text(value);
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object v : (Object[]) value) {
                list.add(plain(v));
            }
            return list;
        }
        return value;
    }

    public static Map<String, Object> record(DynamicObject record) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : record.getDynamicObjectType().getProperties()) {
            Object value = record.get(property);
            if (property instanceof MulBasedataProp) {
                List<Object> pks = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    pks.add(reference(row.getDynamicObject("fbasedataid")));
                }
                map.put(property.getName(), pks);
            } else if (property instanceof DynamicComplexProperty) {
                map.put(property.getName(), reference((DynamicObject) value));
            } else {
                map.put(property.getName(), plain(value));
            }
        }
        return map;
    }

    private static Object reference(DynamicObject value) {
        if (value == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(Values.text(value.getPkValue()));
        for (String key : new String[]{"number", "name"}) {
            if (value.containsProperty(key) && value.get(key) != null) {
                text.append(' ').append(value.getString(key));
            }
        }
        return text.toString();
    }
}
