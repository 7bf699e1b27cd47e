package kd.scmc.scmdi.marketpulse.common.vo.info;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * 企业工商信息: the company's registration data at the company-information source.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CompanyBusinessInfo {

    private BusinessInfoItem businessInfoItem;

    public BusinessInfoItem getBusinessInfoItem() {
        return businessInfoItem;
    }

    /**
     * The source's id of the company, its name, unified social credit number, status and when the source last
     * updated it.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class BusinessInfoItem {

        private String companyId;

        private String companyName;

        private String creditNo;

        private String updateTime;

        private String companyStatus;

        public String getCompanyId() {
            return companyId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCreditNo() {
            return creditNo;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getCompanyStatus() {
            return companyStatus;
        }
    }
}
