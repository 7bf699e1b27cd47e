package kd.scmc.scmdi.marketpulse.common.vo.info;

/**
 * 企业曾用名: the company's former names, one record each.
 */
public class CompanyHistoryNameInfo extends CompanyDataInfo {
}
