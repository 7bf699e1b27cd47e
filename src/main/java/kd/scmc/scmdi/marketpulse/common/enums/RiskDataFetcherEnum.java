package kd.scmc.scmdi.marketpulse.common.enums;

/**
 * 风险数据类型: the kinds of risk data fetched from the company-information source, in the order they are shown.
 */
public enum RiskDataFetcherEnum {

    LAWSUIT("法律诉讼"),

    DISHONEST_DEBTOR("失信被执行"),

    ADMINISTRATIVE_PENALTY("行政处罚"),

    ABNORMAL_OPERATION("经营异常");

    private final String dataType;

    RiskDataFetcherEnum(String dataType) {
        this.dataType = dataType;
    }

    /**
     * The data type as the source names it.
     */
    public String getDataType() {
        return dataType;
    }
}
