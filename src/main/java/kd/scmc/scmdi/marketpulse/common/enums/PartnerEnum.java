package kd.scmc.scmdi.marketpulse.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.marketpulse.common.PartnerInfo;

/**
 * 合作伙伴范围: which partners the market pulse watches, and where they come from.
 */
public enum PartnerEnum {

    /**
     * 客户和供应商: every customer (bd_customer), then every supplier (bd_supplier).
     */
    CustomAndSupplier(() -> {
        List<PartnerInfo> partners = getPartnerInfos("bd_customer", PartnerEnum.CUSTOMER);
        partners.addAll(getPartnerInfos("bd_supplier", PartnerEnum.SUPPLIER));
        return partners;
    }, PartnerEnum.CUSTOMER, PartnerEnum.SUPPLIER);

    private static final String CUSTOMER = "customer";

    private static final String SUPPLIER = "supplier";

    private final PartnerInfosSupplier partnerInfosSupplier;

    private final String[] partnerTypes;

    PartnerEnum(PartnerInfosSupplier partnerInfosSupplier, String... partnerTypes) {
        this.partnerInfosSupplier = partnerInfosSupplier;
        this.partnerTypes = partnerTypes;
    }

    public PartnerInfosSupplier getPartnerInfosSupplier() {
        return partnerInfosSupplier;
    }

    public String[] getPartnerTypes() {
        return partnerTypes;
    }

    /**
     * The partners of one base-data entity: name and unified social credit number, of the given partner type.
     */
    private static List<PartnerInfo> getPartnerInfos(String entity, String partnerType) {
        List<PartnerInfo> partners = new ArrayList<>();
        for (DynamicObject partner : QueryServiceHelper.query(entity, "name,societycreditcode", null)) {
            partners.add(new PartnerInfo(partner.getString("name"), partnerType, partner.getString("societycreditcode"), null));
        }
        return partners;
    }

    /**
     * Loads the partners when asked.
     */
    public interface PartnerInfosSupplier {

        List<PartnerInfo> getPartnerInfos();
    }
}
