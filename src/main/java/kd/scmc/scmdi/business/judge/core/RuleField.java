package kd.scmc.scmdi.business.judge.core;

/**
 * A field a condition row can judge: its key, caption, the form its value is entered in, and its handler.
 */
public class RuleField {

    private final String key;
    private final String caption;
    private final String inputFormId;
    private final Class<? extends JudgeRuleHandler> handlerClass;

    public RuleField(String key, String caption, String inputFormId, Class<? extends JudgeRuleHandler> handlerClass) {
        this.key = key;
        this.caption = caption;
        this.inputFormId = inputFormId;
        this.handlerClass = handlerClass;
    }

    public String getKey() {
        return key;
    }

    public String getCaption() {
        return caption;
    }

    public String getInputFormId() {
        return inputFormId;
    }

    public JudgeRuleHandler createHandler() {
        try {
            return handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
