/*
 * Catalogues the business documents an operator can act on, each with a localized display name and
 * the form key that identifies the document type. getBillNameByBillKey is the reverse lookup from
 * a form key to its display name, and it returns an empty result for an unknown key instead of
 * raising an error. Form keys must stay unique, because the lookup accepts whichever match findAny
 * returns.
 */
package kd.scmc.scmdi.form.enumeration.solution;

import java.util.Arrays;
import java.util.NoSuchElementException;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * @description: 算子操作对象
 **/
public enum OperationObjectEnum {


    PM_PURCHASE_RETURN_APPLY_BILL(new MultiLangEnumBridge("scmc-scmdi-form","PM_PURCHASE_RETURN_APPLY_BILL_0","采购退货申请单"),"pm_purrefundapplybill"),

    PM_PUR_ORDER_BILL(new MultiLangEnumBridge("scmc-scmdi-form","PM_PUR_ORDER_BILL_0","采购订单"),"pm_purorderbill"),

    PM_PUR_APPLY_BILL(new MultiLangEnumBridge("scmc-scmdi-form","PM_PUR_APPLY_BILL_0","采购申请单"),"pm_purapplybill"),

    PM_REQUIRE_APPLY_BILL(new MultiLangEnumBridge("scmc-scmdi-form","PM_REQUIRE_APPLY_BILL_0","需求申请单"),"pm_requirapplybill"),

    SM_SALE_ORDER_BILL(new MultiLangEnumBridge("scmc-scmdi-form","SM_SALE_ORDER_BILL_0","销售订单"),"sm_salorder"),

    IM_ADJUST_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_ADJUST_BILL_0","形态转换单"),"im_adjustbill"),

    IM_MATERIAL_REQUEST_OUT_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_MATERIAL_REQUEST_OUT_BILL_0","领料出库单"),"im_materialreqoutbill"),

    IM_OTHER_IN_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_OTHER_IN_BILL_0","其他入库单"),"im_otherinbill"),

    IM_OTHER_OUT_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_OTHER_OUT_BILL_0","其他出库单"),"im_otheroutbill"),

    IM_PRODUCT_IN_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_PRODUCT_IN_BILL_0","生产入库单"),"im_productinbill"),

    IM_PURCHASE_IN_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_PURCHASE_IN_BILL_0","采购入库单"),"im_purinbill"),

    IM_PURCHASE_RECEIVE_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_PURCHASE_RECEIVE_BILL_0","采购收货单"),"im_purreceivebill"),

    IM_SALE_OUT_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_SALE_OUT_BILL_0","销售出库单"),"im_saloutbill"),

    IM_DIRECT_TRANSFER_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_DIRECT_TRANSFER_BILL_0","直接调拨单"),"im_transdirbill"),

    IM_TRANSFER_IN_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_TRANSFER_IN_BILL_0","分步调入单"),"im_transinbill"),

    IM_TRANSFER_APPLY_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_TRANSFER_APPLY_BILL_0","调拨申请单"),"im_transapply"),

    IM_TRANSFER_OUT_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_TRANSFER_OUT_BILL_0","分步调出单"),"im_transoutbill"),

    IM_MDC_MTF_PRODUCT_ORDER_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_MDC_MTF_PRODUCT_ORDER_BILL_0","生产领料单"),"im_mdc_mftproorder"),

    IM_MATERIAL_REQUEST_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_MATERIAL_REQUEST_BILL_0","领料申请单"),"im_materialreqbill"),

    IM_MDC_MTF_MANU_IN_BILL(new MultiLangEnumBridge("scmc-scmdi-form","IM_MDC_MTF_MANU_IN_BILL_0","完工入库单"),"im_mdc_mftmanuinbill"),

    IM_LOCATION_TRANSFER(new MultiLangEnumBridge("scmc-scmdi-form","IM_LOCATION_TRANSFER_0","仓位移动单"),"im_locationtransfer");




    /**
     * Kept as a bridge so getBillName returns text in the language current at call time.
     */
    private final MultiLangEnumBridge billNameBridge;

    private final String billKey;


    OperationObjectEnum(MultiLangEnumBridge billNameBridge,String billKey) {
        this.billNameBridge = billNameBridge;
        this.billKey = billKey;
    }

    /**
     * Exposes the bridge itself, for callers that resolve the text on their own.
     */
    public MultiLangEnumBridge getBillNameBridge() {
        return billNameBridge;
    }

    public String getBillName() {
        return billNameBridge.loadKDString();
    }

    public String getBillKey() {
        return billKey;
    }


    /**
     * Scans all 21 constants in turn. The match uses item.getBillKey().equals(billKey), so a null
     * key matches nothing instead of throwing. For example, "im_purinbill" gives the name of
     * IM_PURCHASE_IN_BILL, while an unknown key ends in the catch.
     */
    public static String getBillNameByBillKey(String billKey){
        try {
            return Arrays.stream(values()).filter(item -> item.getBillKey().equals(billKey)).findAny().get().getBillName();
        } catch (NoSuchElementException e){
            return "";
        }
    }
}
