/*
 * Maps twenty-one document types to the entity numbers they are known by, as string constants
 * whose values start with pm_ (four of them), sm_ (one) or im_ (sixteen).
 */
package kd.scmc.scmdi.form.common.consts;

/**
 * Every value is a compile-time constant, which Java copies into each class that reads it, so
 * editing a value here reaches other classes only after they are recompiled. Not every name ends
 * in _BILL, as IM_LOCATION_TRANSFER shows, so look a constant up by its value rather than by a
 * naming pattern. Values are compared as exact strings, so case and underscores count.
 */
public class SolutionOperationBillConst {

    /**
     * 采购退货申请单
     */
    public static final String PM_PURCHASE_RETURN_APPLY_BILL = "pm_purrefundapplybill";

    /**
     * 采购订单
     */
    public static final String PM_PUR_ORDER_BILL = "pm_purorderbill";

    /**
     * 采购申请单
     */
    public static final String PM_PUR_APPLY_BILL = "pm_purapplybill";

    /**
     * 请购单
     */
    public static final String PM_REQUIRE_APPLY_BILL = "pm_requirapplybill";

    /**
     * 销售订单
     */
    public static final String SM_SALE_ORDER_BILL = "sm_salorder";

    /**
     * 调整单
     */
    public static final String IM_ADJUST_BILL = "im_adjustbill";

    /**
     * 领料出库单
     */
    public static final String IM_MATERIAL_REQUEST_OUT_BILL = "im_materialreqoutbill";

    /**
     * 其他入库单
     */
    public static final String IM_OTHER_IN_BILL = "im_otherinbill";

    /**
     * 其他出库单
     */
    public static final String IM_OTHER_OUT_BILL = "im_otheroutbill";

    /**
     * 产品入库单
     */
    public static final String IM_PRODUCT_IN_BILL = "im_productinbill";

    /**
     * 采购入库单
     */
    public static final String IM_PURCHASE_IN_BILL = "im_purinbill";

    /**
     * 采购收货单
     */
    public static final String IM_PURCHASE_RECEIVE_BILL = "im_purreceivebill";

    /**
     * 销售出库单
     */
    public static final String IM_SALE_OUT_BILL = "im_saloutbill";

    /**
     * 直接调拨单
     */
    public static final String IM_DIRECT_TRANSFER_BILL = "im_transdirbill";

    /**
     * 调拨入库单
     */
    public static final String IM_TRANSFER_IN_BILL = "im_transinbill";

    /**
     * 调拨申请单
     */
    public static final String IM_TRANSFER_APPLY_BILL = "im_transapply";

    /**
     * 调拨出库单
     */
    public static final String IM_TRANSFER_OUT_BILL = "im_transoutbill";

    /**
     * 生产工单
     */
    public static final String IM_MDC_MTF_PRODUCT_ORDER_BILL = "im_mdc_mftproorder";

    /**
     * 领料申请单
     */
    public static final String IM_MATERIAL_REQUEST_BILL = "im_materialreqbill";

    /**
     * 完工入库单
     */
    public static final String IM_MDC_MTF_MANU_IN_BILL = "im_mdc_mftmanuinbill";

    /**
     * 调位单
     */
    public static final String IM_LOCATION_TRANSFER = "im_locationtransfer";
}
