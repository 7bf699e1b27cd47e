// Stand-in for the host: the borders of a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Border extends LinkedHashMap<String, String> {

    public void setBottom(String bottom) {
        put("bottom", bottom);
    }
}
