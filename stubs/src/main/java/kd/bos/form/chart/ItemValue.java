// Stand-in for the host: a named value of a chart, such as a pie slice (its colour is not drawn).
package kd.bos.form.chart;

import java.math.BigDecimal;

public class ItemValue {

    private final String name;
    private final BigDecimal value;

    public ItemValue(String name, BigDecimal value, String color) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getValue() {
        return value;
    }
}
