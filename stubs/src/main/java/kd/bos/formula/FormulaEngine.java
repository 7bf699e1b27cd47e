// Stand-in for the host: evaluates a formula ("qty > 10  and  name = 'a'") with its variables' values, through spring-expression.
package kd.bos.formula;

import java.util.Map;
import java.util.regex.Matcher;

import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.function.BOSUDFunction;

public class FormulaEngine {

    /** The formula's value; a blank formula has none. */
    public static Object execExcelFormula(String formula, Map<String, Object> params, BOSUDFunction[] functions) {
        if (formula == null || formula.trim().isEmpty()) {
            return null;
        }
        StringBuilder spel = new StringBuilder();
        Matcher matcher = BOSExpression.TOKEN.matcher(formula);
        int last = 0;
        while (matcher.find()) {
            spel.append(operators(formula.substring(last, matcher.start())));
            String name = matcher.group(1);
            spel.append(name == null || BOSExpression.isWord(name) ? matcher.group() : "#p['" + name + "']");
            last = matcher.end();
        }
        spel.append(operators(formula.substring(last)));
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("p", params);
        return new SpelExpressionParser().parseExpression(spel.toString()).getValue(context);
    }

    /** The formula's "=" and "<>" as spring-expression writes them. */
    private static String operators(String text) {
        return text.replace("<>", "!=").replaceAll("(?<![<>!=])=(?!=)", "==");
    }
}
