// Stand-in for the host: the localised text of an enum constant.
package kd.bos.bundle;

public class MultiLangEnumBridge {

    private final String text;

    public MultiLangEnumBridge(String project, String resourceId, String text) {
        this.text = text;
    }

    public String loadKDString() {
        return text;
    }
}
