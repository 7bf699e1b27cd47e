// Stand-in for the host: the margin, padding and border of a control built at run time.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Style extends LinkedHashMap<String, Object> {

    public void setMargin(Margin margin) {
        put("margin", margin);
    }

    public void setPadding(Padding padding) {
        put("padding", padding);
    }

    public void setBorder(Border border) {
        put("border", border);
    }
}
