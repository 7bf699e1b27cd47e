package kd.scmc.scmdi.marketpulse.common;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.scmc.scmdi.marketpulse.common.vo.info.CompanyBusinessInfo;
import kd.scmc.scmdi.marketpulse.common.vo.info.CompanyDataInfo;
import kd.scmc.scmdi.marketpulse.common.vo.info.CompanyHistoryNameInfo;

/**
 * 企业信息: what the company-information source knows of a partner (business info, former names, risk data of the
 * asked types, avatar, the source's name) and which kind of partner it is. Kept as JSON in a page cache, so it
 * reads back from what it writes.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CompanyInfo {

    private CompanyBusinessInfo businessInfo;

    private CompanyHistoryNameInfo historyNameInfo;

    private List<CompanyDataInfo> riskInfos = new ArrayList<>();

    private String avatarPath;

    private String dataSource;

    private String partnerType;

    public CompanyBusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public CompanyHistoryNameInfo getHistoryNameInfo() {
        return historyNameInfo;
    }

    public List<CompanyDataInfo> getRiskInfos() {
        return riskInfos;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    /**
     * 风险总数: the records of every risk type together; worked out, so not written to JSON.
     */
    @JsonIgnore
    public int getRiskTotalNumber() {
        return riskInfos.stream().mapToInt(riskInfo -> riskInfo.getBaseData().size()).sum();
    }
}
