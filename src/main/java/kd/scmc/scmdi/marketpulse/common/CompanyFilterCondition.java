package kd.scmc.scmdi.marketpulse.common;

import java.util.List;

/**
 * 企业信息筛选条件: which partners to ask the company-information source about, of which kinds, the risk types to
 * fetch, and the page of results wanted.
 */
public class CompanyFilterCondition {

    private String[] riskItems;

    private List<PartnerInfo> partners;

    private String[] partnerTypes;

    private int pageSize;

    private int startIndex;

    private int pageNum;

    public String[] getRiskItems() {
        return riskItems;
    }

    public void setRiskItems(String[] riskItems) {
        this.riskItems = riskItems;
    }

    public List<PartnerInfo> getPartners() {
        return partners;
    }

    public void setPartners(List<PartnerInfo> partners) {
        this.partners = partners;
    }

    public void setPartnerTypes(String[] partnerTypes) {
        this.partnerTypes = partnerTypes;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
