/*
 * Sorts an achievement rate into one of four display bands, each with a label and a hex chart
 * color. Rates are on a percent scale, so 85 means 85%. A band applies when its applyAlgorithm
 * returns true for the rate.
 */
package kd.scmc.scmdi.form.enumeration.operatecenter;

import java.math.BigDecimal;
import java.util.function.Predicate;

import kd.bos.dataentity.resource.ResManager;

/**
 * 达成率区间枚举
 */
public enum RangeRateEnum {
    /**
     * Only this band includes its upper bound, so exactly 100 lands here. So does exactly 90,
     * because lower bounds are inclusive and the 80-90 band excludes 90.
     */
    RANGE_90_100(ResManager.loadKDString("90%-100%", "RangeRateEnum_3", "scmc-scmdi-form", new Object[0]),"#40A9FF",(rate)-> rate.compareTo(new BigDecimal(90)) >= 0 && rate.compareTo(new BigDecimal(100)) <=0),
    RANGE_80_90(ResManager.loadKDString("80%-90%（不含）", "RangeRateEnum_2", "scmc-scmdi-form", new Object[0]),"#45DAD1",(rate)-> rate.compareTo(new BigDecimal(80)) >= 0 && rate.compareTo(new BigDecimal(90)) < 0),
    /**
     * compareTo ignores scale, so 70.00 is treated as 70 and falls into this band.
     */
    RANGE_70_80(ResManager.loadKDString("70%-80%（不含）", "RangeRateEnum_1", "scmc-scmdi-form", new Object[0]),"#FFC53D",(rate)-> rate.compareTo(new BigDecimal(70)) >= 0 && rate.compareTo(new BigDecimal(80)) < 0),
    /**
     * A value above 100 or below 0 matches no band. A rate of 0.85 lands here rather than in
     * 80-90, because the scale is percent.
     */
    RANGE_0_70(ResManager.loadKDString("0%-70%（不含）", "RangeRateEnum_0", "scmc-scmdi-form", new Object[0]),"#F57582",(rate)->rate != null && rate.compareTo(new BigDecimal(0)) >= 0 && rate.compareTo(new BigDecimal(70)) < 0)

    ;

    /**
     * Hex color used to render the band.
     */
    String color;

    /**
     * Resolved once through ResManager when the enum class is initialized, not on each
     * getDescription call.
     */
    private String description;

    /**
     * 计算法则
     */
    private Predicate<BigDecimal> calculator;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Predicate<BigDecimal> getCalculator() {
        return calculator;
    }

    public void setCalculator(Predicate<BigDecimal> calculator) {
        this.calculator = calculator;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Delegates to the band's predicate; for example, 75 gives true only for RANGE_70_80.
     */
    public boolean applyAlgorithm(BigDecimal rate){
        return calculator.test(rate);
    }



    RangeRateEnum(String description,String color,Predicate<BigDecimal> cal) {
        this.description = description;
        this.color = color;
        this.calculator = cal;
    }
}
