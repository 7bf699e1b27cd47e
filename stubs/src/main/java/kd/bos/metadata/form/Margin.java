// Stand-in for the host: the margins of a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Margin extends LinkedHashMap<String, String> {

    public void setTop(String top) {
        put("top", top);
    }

    public void setBottom(String bottom) {
        put("bottom", bottom);
    }
}
