// Stand-in for the host: the form and entity metadata, read from metadata/*.json on the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;

public final class Meta {

    private static final Map<String, Form> FORMS = new HashMap<>();
    private static final Map<String, Form> SEEDED = new HashMap<>();

    /** One form's metadata: its entity's fields, plug-ins, operations and controls. */
    public static final class Form {
        public final String number;
        public final JSONObject json;
        private MainEntityType type;

        Form(String number, JSONObject json) {
            this.number = number;
            this.json = json;
        }

        private Form parent() {
            String inherits = json.getString("inherits");
            return inherits == null ? null : form(inherits);
        }

        public String name() {
            return json.getString("name");
        }

        public List<String> plugins(String kind) {
            List<String> plugins = new ArrayList<>();
            if (parent() != null) {
                plugins.addAll(parent().plugins(kind));
            }
            if (json.containsKey(kind)) {
                plugins.addAll(json.getJSONArray(kind).toJavaList(String.class));
            }
            return plugins;
        }

        /** The value of the key in a section of this form's metadata or, failing that, of the form it inherits. */
        private Object inherited(String section, String key) {
            JSONObject values = json.getJSONObject(section);
            if (values != null && values.containsKey(key)) {
                return values.get(key);
            }
            return parent() == null ? null : parent().inherited(section, key);
        }

        public List<String> operation(String key) {
            Object classes = inherited("operations", key);
            return classes == null ? Collections.<String>emptyList() : ((JSONArray) classes).toJavaList(String.class);
        }

        /** A status-convert operation's change ("statusconvert": {opkey: "field=value"}) as [field, value], or null. */
        public String[] statusConvert(String key) {
            Object convert = inherited("statusconvert", key);
            return convert == null ? null : convert.toString().split("=", 2);
        }

        /** The stand-in class name of a control, or null. */
        public String control(String key) {
            Object control = inherited("controls", key);
            return control == null ? null : control.toString();
        }

        public synchronized MainEntityType type() {
            if (type == null) {
                type = "basedata".equals(json.getString("type")) ? new BasedataEntityType(number) : new MainEntityType(number);
                type.setAlias(json.getString("alias"));
                type.setDisplayName(new LocaleString(name()));
                type.addProperty(primaryKey(Long.class));
                addFields(type, this);
            }
            return type;
        }

        private static void addFields(DynamicObjectType type, Form form) {
            if (form.parent() != null) {
                addFields(type, form.parent());
            }
            JSONObject fields = form.json.getJSONObject("fields");
            if (fields != null) {
                Meta.addFields(type, fields);
            }
        }
    }

    private Meta() {
    }

    public static synchronized Form form(String number) {
        if (SEEDED.containsKey(number)) {
            return SEEDED.get(number);
        }
        if (!FORMS.containsKey(number)) {
            FORMS.put(number, read(number));
        }
        return FORMS.get(number);
    }

    private static Form read(String number) {
        try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            return new Form(number, JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The form's metadata, or an empty one for a host entity that has none (its list, say). */
    public static Form formOrEmpty(String number) {
        Form form = form(number);
        return form != null ? form : new Form(number, new JSONObject());
    }

    /** A host entity's small metadata block, given by a run's data. */
    public static synchronized void seed(String number, JSONObject json) {
        SEEDED.put(number, new Form(number, json));
    }

    static synchronized void reset() {
        SEEDED.clear();
    }

    /** The entity type of a form or entity: from metadata, else inferred from the stored records, else id/number/name. */
    public static MainEntityType entityType(String number) {
        Form form = form(number);
        if (form != null) {
            return form.type();
        }
        MainEntityType inferred = Store.get().inferredType(number);
        if (inferred != null) {
            return inferred;
        }
        MainEntityType type = new MainEntityType(number);
        type.addProperty(primaryKey(Long.class));
        type.addProperty(new TextProp()).setName("number");
        type.addProperty(new TextProp()).setName("name");
        return type;
    }

    static DynamicSimpleProperty primaryKey(Class<?> type) {
        DynamicSimpleProperty id = type == Long.class ? new LongProp() : new TextProp();
        id.setName("id");
        id.setPrimaryKey(true);
        id.setDefValue(type == Long.class ? 0L : null);
        return id;
    }

    static void addFields(DynamicObjectType type, Map<String, Object> fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> rowFields = (Map<String, Object>) field.getValue();
                type.addProperty(entry(field.getKey(), rowFields));
            } else {
                type.addProperty(field(field.getKey(), String.valueOf(field.getValue())));
            }
        }
    }

    static EntryProp entry(String key, Map<String, Object> rowFields) {
        EntryType rowType = new EntryType(key);
        rowType.addProperty(primaryKey(Long.class));
        rowType.addProperty(new IntegerProp()).setName("seq");
        addFields(rowType, rowFields);
        EntryProp entry = new EntryProp();
        entry.setName(key);
        entry.setItemType(rowType);
        return entry;
    }

    /** A field from its spec {@code kind[:arg][=default][@caption]}, e.g. "basedata:bos_user", "combo:A/甲|B/乙=A". */
    static DynamicProperty field(String key, String spec) {
        String caption = null;
        int at = spec.lastIndexOf('@');
        if (at >= 0) {
            caption = spec.substring(at + 1);
            spec = spec.substring(0, at);
        }
        String defaultValue = null;
        int eq = spec.indexOf('=');
        if (eq >= 0) {
            defaultValue = spec.substring(eq + 1);
            spec = spec.substring(0, eq);
        }
        int colon = spec.indexOf(':');
        String kind = colon < 0 ? spec : spec.substring(0, colon);
        String arg = colon < 0 ? null : spec.substring(colon + 1);
        DynamicProperty property = create(kind, arg);
        property.setName(key);
        property.setAlias("f" + key);
        if (caption != null) {
            property.setDisplayName(new LocaleString(caption));
        }
        if (defaultValue != null) {
            property.setDefValue(property.convert(defaultValue));
        }
        return property;
    }

    private static DynamicProperty create(String kind, String arg) {
        switch (kind) {
            case "text":
                return new TextProp();
            case "mltext":
                return new MuliLangTextProp();
            case "combo":
            case "mulcombo":
                ComboProp combo = new ComboProp();
                if (arg != null) {
                    for (String item : arg.split("\\|")) {
                        String[] parts = item.split("/", 2);
                        combo.getComboItems().add(new ValueMapItem(parts[0], new LocaleString(parts.length > 1 ? parts[1] : parts[0])));
                    }
                }
                return combo;
            case "boolean":
                return new BooleanProp();
            case "integer":
                return new IntegerProp();
            case "long":
                return new LongProp();
            case "decimal":
                return new DecimalProp();
            case "date":
                return new DateTimeProp();
            case "createdate":
                return new CreateDateProp();
            case "mulbasedata":
                MulBasedataProp multi = new MulBasedataProp();
                multi.setBaseEntityId(arg);
                DynamicObjectType rowType = new DynamicObjectType(arg);
                rowType.addProperty(primaryKey(Long.class));
                BasedataProp row = basedata(new BasedataProp(), arg);
                row.setName("fbasedataid");
                rowType.addProperty(row);
                multi.setItemType(rowType);
                return multi;
            default:
                return basedata(basedataKind(kind), arg);
        }
    }

    private static BasedataProp basedataKind(String kind) {
        switch (kind) {
            case "basedata":
                return new BasedataProp();
            case "org":
                return new OrgProp();
            case "masterbasedata":
                return new MasterBasedataProp();
            case "creator":
                return new CreaterProp();
            case "modifier":
                return new ModifierProp();
            case "flex":
                return new FlexProp();
            default:
                throw new IllegalArgumentException("Unknown field kind " + kind);
        }
    }

    private static BasedataProp basedata(BasedataProp property, String entity) {
        property.setBaseEntityId(entity == null ? "bos_user" : entity);
        return property;
    }

    /** Field kinds of a record seeded with no metadata: inferred from its JSON values. */
    static MainEntityType infer(String number, List<Map<String, Object>> records) {
        MainEntityType type = new MainEntityType(number);
        inferFields(type, union(records), records);
        return type;
    }

    /** A sample value per key: the first non-null one, a decimal over a whole number. */
    private static Map<String, Object> union(List<Map<String, Object>> records) {
        Map<String, Object> union = new LinkedHashMap<>();
        for (Map<String, Object> record : records) {
            for (Map.Entry<String, Object> value : record.entrySet()) {
                Object known = union.get(value.getKey());
                boolean decimal = value.getValue() instanceof Number && !(value.getValue() instanceof Integer || value.getValue() instanceof Long);
                if (known == null || value.getValue() instanceof List || decimal && (known instanceof Integer || known instanceof Long)) {
                    union.put(value.getKey(), value.getValue());
                }
            }
        }
        return union;
    }

    @SuppressWarnings("unchecked")
    private static void inferFields(DynamicObjectType type, Map<String, Object> union, List<Map<String, Object>> records) {
        Object id = union.get("id");
        type.addProperty(primaryKey(id == null || id instanceof Number ? Long.class : String.class));
        for (Map.Entry<String, Object> value : union.entrySet()) {
            String key = value.getKey();
            if ("id".equals(key)) {
                continue;
            }
            Object sample = value.getValue();
            if (sample instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> record : records) {
                    if (record.get(key) instanceof List) {
                        rows.addAll((List<Map<String, Object>>) record.get(key));
                    }
                }
                EntryType rowType = new EntryType(key);
                inferFields(rowType, union(rows), rows);
                EntryProp entry = new EntryProp();
                entry.setName(key);
                entry.setItemType(rowType);
                type.addProperty(entry);
            } else {
                String kind = sample instanceof Boolean ? "boolean" : sample instanceof Integer || sample instanceof Long ? "long"
                        : sample instanceof Number ? "decimal" : "text";
                DynamicProperty property = field(key, kind);
                property.setDefValue(null);
                type.addProperty(property);
            }
        }
    }
}
