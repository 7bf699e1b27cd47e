// Stand-in for the host: filters, select lists and sort orders evaluated on the stored records.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** A stored record and, where the rows of one entry are expanded, one row of it. */
    static final class Row {
        final DynamicObject record;
        final String entry;
        final DynamicObject entryRow;

        Row(DynamicObject record, String entry, DynamicObject entryRow) {
            this.record = record;
            this.entry = entry;
            this.entryRow = entryRow;
        }
    }

    /** The stored records (whole, as copies) that match every filter, sorted. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : Store.get().records(entity)) {
            Row row = new Row(record, null, null);
            if (matches(row, filters)) {
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        List<DynamicObject> records = new ArrayList<>();
        rows.forEach(row -> records.add(row.record));
        return records;
    }

    /** Flat result rows: one property per select item (its alias or path), one row per entry row when an entry's field is selected. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<String[]> items = selectItems(select);
        DynamicObjectType recordType = Meta.entityType(entity);
        String entry = null;
        List<String> paths = new ArrayList<>();
        items.forEach(item -> paths.addAll(isPath(item[0]) ? java.util.Collections.singletonList(item[0]) : Expr.paths(item[0])));
        paths.addAll(orderItems(orderBy));
        for (String path : paths) {
            String head = path.split("\\.")[0];
            if (recordType.getProperty(head) instanceof EntryProp && path.contains(".")) {
                entry = head;
            }
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : Store.get().records(entity)) {
            List<Row> expanded = new ArrayList<>();
            DynamicObjectCollection entryRows = entry == null ? null : record.getDynamicObjectCollection(entry);
            if (entryRows == null || entryRows.isEmpty()) {
                expanded.add(new Row(record, entry, null));
            } else {
                for (DynamicObject entryRow : entryRows) {
                    expanded.add(new Row(record, entry, entryRow));
                }
            }
            for (Row row : expanded) {
                if (matches(row, filters)) {
                    rows.add(row);
                }
            }
        }
        sort(rows, orderBy);
        DynamicObjectType flat = new DynamicObjectType(entity);
        for (String[] item : items) {
            DynamicSimpleProperty property = new DynamicSimpleProperty(item[1], Object.class, null);
            property.setPrimaryKey("id".equals(item[1]));
            flat.addProperty(property);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(flat, null);
        for (Row row : rows) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject object = new DynamicObject(flat);
            for (String[] item : items) {
                object.set(item[1], value(row, item[0]));
            }
            result.add(object);
        }
        return result;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof kd.bos.dataentity.entity.ILocaleString) {
            return Values.text(value);
        }
        if (value instanceof List && !(value instanceof DynamicObjectCollection)) {
            List<?> list = (List<?>) value;
            return list.isEmpty() ? null : plain(list.get(0));
        }
        return value;
    }

    /** Select items as [path, alias]; "a.b as c" names the value c. */
    public static List<String[]> selectItems(String select) {
        List<String[]> items = new ArrayList<>();
        for (String item : splitTopLevel(select == null ? "" : select)) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                items.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        return items;
    }

    /** Splits on commas that are not inside brackets or quotes. */
    public static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static List<String> orderItems(String orderBy) {
        List<String> paths = new ArrayList<>();
        if (orderBy != null) {
            for (String item : orderBy.split(",")) {
                if (!item.trim().isEmpty()) {
                    paths.add(item.trim().split("\\s+")[0]);
                }
            }
        }
        return paths;
    }

    private static void sort(List<Row> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<Row> order = null;
        for (String item : orderBy.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            String[] parts = item.trim().split("\\s+");
            Comparator<Row> next = (a, b) -> Values.compare(plain(resolve(a, parts[0])), plain(resolve(b, parts[0])));
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            rows.sort(order);
        }
    }

    /** The value at a dotted path; for an entry not expanded, the list of its rows' values. */
    static Object resolve(Row row, String path) {
        String[] segments = path.trim().split("\\.");
        IDataEntityProperty head = row.record.getDynamicObjectType().getProperty(segments[0]);
        if (head instanceof EntryProp && segments.length > 1) {
            if (segments[0].equals(row.entry)) {
                return row.entryRow == null ? null : resolve(row.entryRow, segments, 1);
            }
            List<Object> values = new ArrayList<>();
            for (DynamicObject entryRow : row.record.getDynamicObjectCollection(segments[0])) {
                values.add(resolve(entryRow, segments, 1));
            }
            return values;
        }
        return resolve(row.record, segments, 0);
    }

    private static Object resolve(DynamicObject object, String[] segments, int from) {
        Object value = object;
        for (int i = from; i < segments.length; i++) {
            if (value instanceof DynamicObjectCollection) {
                List<Object> values = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    Object rowValue = resolve(row.containsProperty(segments[i]) ? row : row.getDynamicObject("fbasedataid"), segments, i);
                    values.add(rowValue);
                }
                return values;
            }
            if (!(value instanceof DynamicObject)) {
                // a reference held as its bare pk: its id is that pk
                return "id".equals(segments[i]) ? value : null;
            }
            DynamicObject current = (DynamicObject) value;
            value = "id".equals(segments[i]) && !current.containsProperty("id") ? current.getPkValue() : current.get(segments[i]);
        }
        return value;
    }

    private static boolean isPath(String item) {
        return item.matches("[A-Za-z_][\\w.]*");
    }

    /** A select item's value: a path, or an expression over paths (literals, + - * /, case when). */
    private static Object value(Row row, String item) {
        return isPath(item) ? plain(resolve(row, item)) : Expr.eval(item, path -> plain(resolve(row, path)));
    }

    public static boolean matches(Row row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !matches(row, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether one record (all its entry rows taken together) matches the filters. */
    public static boolean matches(DynamicObject record, QFilter... filters) {
        return matches(new Row(record, null, null), filters);
    }

    private static boolean matches(Row row, QFilter filter) {
        boolean result = test(resolve(row, filter.getProperty()), filter.getCP(), filter.getValue());
        for (Object[] nest : filter.getNests()) {
            boolean next = matches(row, (QFilter) nest[1]);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private static boolean test(Object actual, String cp, Object expected) {
        if (actual instanceof List && !(actual instanceof DynamicObjectCollection)) {
            for (Object one : (List<?>) actual) {
                if (test(one, cp, expected)) {
                    return true;
                }
            }
            return false;
        }
        if (actual instanceof DynamicObjectCollection) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) actual) {
                pks.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row.getPkValue());
            }
            return test(pks, cp, expected);
        }
        switch (cp) {
            case "=":
                return Values.same(actual, expected);
            case "!=":
            case "<>":
                return !Values.same(actual, expected);
            case ">":
                return actual != null && Values.compare(actual, expected) > 0;
            case ">=":
                return actual != null && Values.compare(actual, expected) >= 0;
            case "<":
                return actual != null && Values.compare(actual, expected) < 0;
            case "<=":
                return actual != null && Values.compare(actual, expected) <= 0;
            case "in":
                return in(actual, expected);
            case "not in":
                return !in(actual, expected);
            case "like":
                return actual != null && like(Values.text(actual), Values.text(expected));
            case "is null":
                return actual == null || "".equals(Values.text(actual).trim());
            case "is not null":
                return actual != null && !"".equals(Values.text(actual).trim());
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private static boolean in(Object actual, Object expected) {
        Collection<?> values = expected instanceof Object[] ? java.util.Arrays.asList((Object[]) expected)
                : expected instanceof Collection ? (Collection<?>) expected : java.util.Collections.singletonList(expected);
        for (Object value : values) {
            if (Values.same(actual, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String actual, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual).matches();
    }
}
