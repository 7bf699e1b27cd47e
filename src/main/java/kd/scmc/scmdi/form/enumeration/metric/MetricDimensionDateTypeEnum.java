/*
 * Lists the ten date granularities a date dimension can use. Each one is tied to a resource key in
 * the "scmc-scmdi-form" module, with Chinese text, through a MultiLangEnumBridge.
 */
package kd.scmc.scmdi.form.enumeration.metric;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 日期维度范围
 */
public enum MetricDimensionDateTypeEnum {
    /**
     * 年
     */
    YEAR(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_YEAR","年")),

    /**
     * 月
     */
    MONTH(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_MONTH","月")),

    /**
     * 季度
     */
    QUARTER(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_QUARTER","季度")),

    /**
     * 日
     */
    DAY(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_DAY","日")),

    /**
     * 年季
     */
    YEAR_QUARTER(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_YEAR_QUARTER","年季")),

    /**
     * 年月
     */
    YEAR_MONTH(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_YEAR_MONTH","年月")),

    /**
     * 年周
     */
    YEAR_WEEK(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_YEAR_WEEK","年周")),

    /**
     * 周数
     */
    WEEK_COUNT(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_WEEK_COUNT","周数")),

    /**
     * 星期
     */
    WEEK_DAY(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_WEEK_DAY","星期")),

    /**
     * 年月日
     */
    YEAR_MONTH_DAY(new MultiLangEnumBridge("scmc-scmdi-form","MetricDimensionDateTypeEnum_YEAR_MONTH_DAY","年月日"))
    ;

    /**
     * Holds the resource key rather than a fixed string, so the name follows the language in
     * effect when getName is called.
     */
    private final MultiLangEnumBridge bridge;

    MetricDimensionDateTypeEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Resolves the text through loadKDString on every call; nothing is cached here.
     */
    public String getName(){
        return bridge.loadKDString();
    }

}
