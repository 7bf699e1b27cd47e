// Stand-in for the host: a parsed formula: the variables (field names) and functions it uses.
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOSExpression {

    /** Quoted texts, or names (a name followed by "(" is a function). */
    public static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|([A-Za-z_][A-Za-z0-9_.]*)(\\s*\\()?");
    private static final Set<String> WORDS = new LinkedHashSet<>(java.util.Arrays.asList("and", "or", "not", "true", "false", "null"));

    private final Set<String> vars = new LinkedHashSet<>();
    private final Set<String> funcs = new LinkedHashSet<>();

    public BOSExpression(String formula) {
        Matcher matcher = TOKEN.matcher(formula);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (name != null && !WORDS.contains(name.toLowerCase())) {
                (matcher.group(2) != null ? funcs : vars).add(name);
            }
        }
    }

    public static boolean isWord(String name) {
        return WORDS.contains(name.toLowerCase());
    }

    public Set<String> getVars() {
        return vars;
    }

    public Set<String> getFuncs() {
        return funcs;
    }
}
