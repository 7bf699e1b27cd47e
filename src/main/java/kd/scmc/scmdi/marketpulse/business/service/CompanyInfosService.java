package kd.scmc.scmdi.marketpulse.business.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import companyinfo.CompanyInfoServer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scmc.scmdi.marketpulse.common.CompanyFilterCondition;
import kd.scmc.scmdi.marketpulse.common.CompanyInfo;
import kd.scmc.scmdi.marketpulse.common.PartnerInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业信息服务: asks the company-information source (an outside server) about partners, with the risk types of the
 * filter condition.
 */
public class CompanyInfosService {

    private final CompanyFilterCondition companyFilterCondition;

    public CompanyInfosService(CompanyFilterCondition companyFilterCondition) {
        this.companyFilterCondition = companyFilterCondition;
    }

    /**
     * One partner's business info, former names and risk data, looked up by its credit number, or by its name when
     * it has none; null when the source does not know the company.
     */
    public CompanyInfo getSingleCompanyInfos(PartnerInfo partner) {
        String keyword = StringUtils.isNotEmpty(partner.getCreditNo()) ? partner.getCreditNo() : partner.getCompanyName();
        String answer = CompanyInfoServer.query(keyword, companyFilterCondition.getRiskItems());
        if (answer == null) {
            return null;
        }
        try {
            CompanyInfo companyInfo = new ObjectMapper().readValue(answer, CompanyInfo.class);
            companyInfo.setPartnerType(partner.getPartnerType());
            return companyInfo;
        } catch (JsonProcessingException e) {
            throw new KDBizException(ResManager.loadKDString("企业信息解析失败。", "CompanyInfosService_0", "scmc-scmdi-marketpulse", new Object[0]));
        }
    }
}
