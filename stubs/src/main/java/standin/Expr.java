// Stand-in for the host: the expressions of select lists and DataSets: literals, + - * /, comparisons, case when, to_char.
package standin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Expr {

    /** A compiled part of an expression, evaluated on a row given as name -> value. */
    private interface Node {
        Object eval(Function<String, Object> row);
    }

    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|'[^']*'|[A-Za-z_][\\w.]*|<>|!=|<=|>=|\\S)");
    private static final Map<String, Expr> COMPILED = new ConcurrentHashMap<>();

    private final List<String> tokens = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final Node node;
    private int at;

    private Expr(String text) {
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group(1));
        }
        node = compare();
        if (at < tokens.size()) {
            throw new IllegalArgumentException("Cannot read expression " + text);
        }
    }

    private static Expr of(String text) {
        return COMPILED.computeIfAbsent(text, Expr::new);
    }

    /** The value of the expression on a row. */
    public static Object eval(String text, Function<String, Object> row) {
        return of(text).node.eval(row);
    }

    /** The field names (paths) the expression reads. */
    public static List<String> paths(String text) {
        return of(text).paths;
    }

    private String peek() {
        return at < tokens.size() ? tokens.get(at) : null;
    }

    private boolean accept(String token) {
        if (token.equalsIgnoreCase(peek())) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("Expected " + token + " at " + peek());
        }
    }

    private Node compare() {
        Node left = sum();
        String op = peek();
        if (op != null && op.matches("=|!=|<>|<|>|<=|>=")) {
            at++;
            Node right = sum();
            return row -> test(op, left.eval(row), right.eval(row));
        }
        return left;
    }

    private Node sum() {
        Node node = product();
        while ("+".equals(peek()) || "-".equals(peek())) {
            String op = tokens.get(at++);
            Node left = node;
            Node right = product();
            node = row -> arithmetic(op, left.eval(row), right.eval(row));
        }
        return node;
    }

    private Node product() {
        Node node = primary();
        while ("*".equals(peek()) || "/".equals(peek())) {
            String op = tokens.get(at++);
            Node left = node;
            Node right = primary();
            node = row -> arithmetic(op, left.eval(row), right.eval(row));
        }
        return node;
    }

    private Node primary() {
        String token = tokens.get(at++);
        if ("(".equals(token)) {
            Node inner = compare();
            expect(")");
            return inner;
        }
        if (token.startsWith("'")) {
            String text = token.substring(1, token.length() - 1);
            return row -> text;
        }
        if (Character.isDigit(token.charAt(0))) {
            Object number = token.contains(".") ? new BigDecimal(token) : (Object) Integer.valueOf(token);
            return row -> number;
        }
        if ("case".equalsIgnoreCase(token)) {
            return caseWhen();
        }
        if ("(".equals(peek())) {
            return function(token);
        }
        paths.add(token);
        return row -> row.apply(token);
    }

    private Node caseWhen() {
        List<Node[]> whens = new ArrayList<>();
        while (accept("when")) {
            Node condition = compare();
            expect("then");
            whens.add(new Node[]{condition, compare()});
        }
        Node otherwise = accept("else") ? compare() : row -> null;
        expect("end");
        return row -> {
            for (Node[] when : whens) {
                if (Boolean.TRUE.equals(when[0].eval(row))) {
                    return when[1].eval(row);
                }
            }
            return otherwise.eval(row);
        };
    }

    private Node function(String name) {
        if (!"to_char".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("Unknown function " + name);
        }
        expect("(");
        Node date = compare();
        expect(",");
        Node pattern = compare();
        expect(")");
        return row -> {
            Object value = date.eval(row);
            return value == null ? null : new SimpleDateFormat(String.valueOf(pattern.eval(row))).format(Values.toDate(value));
        };
    }

    /** A comparison; with a null side it is false, as in SQL. */
    private static Boolean test(String op, Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        int c = Values.compare(a, b);
        switch (op) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            default:
                return c >= 0;
        }
    }

    /** Decimal arithmetic; with a null side the result is null, as in SQL. */
    private static Object arithmetic(String op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal x = Values.toDecimal(a);
        BigDecimal y = Values.toDecimal(b);
        switch (op) {
            case "+":
                return x.add(y);
            case "-":
                return x.subtract(y);
            case "*":
                return x.multiply(y);
            default:
                BigDecimal quotient = x.divide(y, MathContext.DECIMAL64);
                return quotient.scale() < 0 ? quotient.setScale(0) : quotient;
        }
    }
}
