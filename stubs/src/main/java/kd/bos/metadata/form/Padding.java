// Stand-in for the host: the padding of a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Padding extends LinkedHashMap<String, String> {

    public void setTop(String top) {
        put("top", top);
    }

    public void setBottom(String bottom) {
        put("bottom", bottom);
    }

    public void setLeft(String left) {
        put("left", left);
    }

    public void setRight(String right) {
        put("right", right);
    }
}
