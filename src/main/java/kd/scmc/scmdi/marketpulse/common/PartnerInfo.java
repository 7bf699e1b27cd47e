package kd.scmc.scmdi.marketpulse.common;

/**
 * 合作伙伴: a customer or supplier as the company-information source knows it: name, kind of partner, unified social
 * credit number and the source's company id (empty until the source has answered).
 */
public class PartnerInfo {

    private final String companyName;

    private final String partnerType;

    private final String creditNo;

    private final String companyId;

    public PartnerInfo(String companyName, String partnerType, String creditNo, String companyId) {
        this.companyName = companyName;
        this.partnerType = partnerType;
        this.creditNo = creditNo;
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public String getCreditNo() {
        return creditNo;
    }

    public String getCompanyId() {
        return companyId;
    }
}
