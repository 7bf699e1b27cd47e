// Stand-in for the host: runs an SQL update on the stored records (table = entity alias, column f + field key, fid = id).
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;
import standin.Values;

public class DB {

    private static final Pattern UPDATE = Pattern.compile("(?is)\\s*update\\s+(\\w+)\\s+set\\s+(.+?)\\s+where\\s+(.+)");
    private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*(\\?|'[^']*'|\\d+(?:\\.\\d+)?|\\w+)");

    /** Runs "update TABLE set fa=EXPR, ... where fb=? and ..." where EXPR adds and subtracts columns, ? and literals. */
    public static int execute(DBRoute route, String sql, Object[] params) {
        Matcher update = UPDATE.matcher(sql);
        // Any statement other than an update of this shape throws here, and the where clause is
        // read only as equality tests joined by "and", each taking the parameter after those the
        // set part uses; the host's DB.execute passes any SQL to the database.
        if (!update.matches()) {
            throw new IllegalArgumentException("The stand-in runs only updates: " + sql);
        }
        String entity = Store.get().entityOfAlias(update.group(1));
        int[] next = {0};
        List<String[]> sets = new ArrayList<>();
        for (String assignment : update.group(2).split(",")) {
            String[] parts = assignment.split("=", 2);
            sets.add(new String[]{parts[0].trim(), parts[1]});
        }
        List<Object[]> conditions = new ArrayList<>();
        for (String condition : update.group(3).split("(?i)\\s+and\\s+")) {
            String[] parts = condition.split("=", 2);
            conditions.add(new Object[]{parts[0].trim(), null});
        }
        int setParams = 0;
        for (String[] set : sets) {
            setParams += set[1].length() - set[1].replace("?", "").length();
        }
        for (int i = 0; i < conditions.size(); i++) {
            conditions.get(i)[1] = params[setParams + i];
        }
        int count = 0;
        for (DynamicObject record : Store.get().records(entity)) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                matches &= Values.same(column(record, (String) condition[0]), condition[1]);
            }
            if (matches) {
                next[0] = 0;
                for (String[] set : sets) {
                    record.set(field(set[0]), evaluate(record, set[1], params, next));
                }
                Store.get().save(record);
                count++;
            }
        }
        return count;
    }

    private static String field(String column) {
        return "fid".equalsIgnoreCase(column) ? "id" : column.substring(1);
    }

    private static Object column(DynamicObject record, String column) {
        return "fid".equalsIgnoreCase(column) ? record.getPkValue() : record.get(field(column));
    }

    /** One term is its value; several are added and subtracted as numbers. */
    private static Object evaluate(DynamicObject record, String expression, Object[] params, int[] next) {
        Matcher term = TERM.matcher(expression);
        Object first = null;
        BigDecimal sum = BigDecimal.ZERO;
        int terms = 0;
        while (term.find()) {
            String token = term.group(2);
            Object value = "?".equals(token) ? params[next[0]++] : token.startsWith("'") ? token.substring(1, token.length() - 1)
                    : token.matches("\\d+(\\.\\d+)?") ? new BigDecimal(token) : column(record, token);
            first = terms++ == 0 ? value : first;
            sum = "-".equals(term.group(1)) ? sum.subtract(Values.toDecimal(value)) : sum.add(Values.toDecimal(value));
        }
        return terms == 1 ? first : sum;
    }
}
