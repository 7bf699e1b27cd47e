package kd.scmc.scmdi.form.common.utils;

import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

public class StringTemplateUtils {
    private static final String PREFIX = "${";
    private static final String SUFFIX = "}";

    /**
     * Text outside ${...} is copied as is. Each map entry is exposed as #key. The template is
     * trimmed first, so leading and trailing whitespace is lost. A null value gives no text.
     */
    public static String getTextFromTemplate(String template, Map<String, ? extends Object> map) {
        template = template.trim();
        ExpressionParser parser = new SpelExpressionParser();
        TemplateParserContext templateParserContext = new TemplateParserContext(PREFIX, SUFFIX);
        Expression expression = parser.parseExpression(template, templateParserContext);
        // Read-only data binding with instance methods allows property reads and calls such as
        // get(), but not type references or constructors.
        SimpleEvaluationContext context = SimpleEvaluationContext.forReadOnlyDataBinding().withInstanceMethods().build();
        map.entrySet().forEach(v -> context.setVariable(v.getKey(), v.getValue()));
        Object text = expression.getValue(context, String.class);
        return text == null ? "" : text.toString();
    }

    /**
     * Produces the ${#...} form that getTextFromTemplate resolves against its map, for example
     * rule['warninglevel'] becomes ${#rule['warninglevel']}.
     */
    public static String wrapVariable(String variable) {
        return PREFIX + "#" + variable + SUFFIX;
    }
}
