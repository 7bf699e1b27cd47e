package kd.scmc.scmdi.common.vo.bos;

/**
 * A way of sending warning messages: a channel (no id for the message centre), its caption and its value.
 */
public class WarnMessageSendType {

    private final Long id;
    private final String name;
    private final String value;

    public WarnMessageSendType(Long id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
