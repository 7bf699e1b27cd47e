/*
 * Computes three purchasing figures for the purchase orgs the user has permission on:
 * tax-inclusive purchase order amount, the count of newly created suppliers, and the timely
 * receipt rate. getDigitalCardInfo derives three date windows: the last six months up to the end
 * of today, the same window one year earlier, and a window whose ends are each moved back one day
 * and then six months. It calls getSingleDataInfo once per window, which runs the three metric
 * queries. It then turns the current values into percentage changes against the other two windows
 * with getRate. Clicking the embedded panel opens a fixed menu in the app numbered scmoc.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.helper.HomePageOrgHelper;
import kd.scmc.scmdi.business.helper.PurInfoCalculateHelper;
import kd.scmc.scmdi.common.pojo.DataCardInfo;
import kd.scmc.scmdi.common.pojo.SingleDataCardInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;
import kd.scmc.scmdi.form.plugin.form.operatecenter.tpl.DataCardTplPlugin;

public class PurDataCardPlugin extends DataCardTplPlugin {

    /**
     * 采购运营中心菜单ID
     */
    private static final String PUR_OPERATION_CENTER_MENU_ID = "1995754974059284480";
    /**
     * 嵌入卡片区域标识
     */
    public static final String FLEXPANELAP = "flexpanelap";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() would not receive events from the embedded panel.
        this.addClickListeners(FLEXPANELAP);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (FLEXPANELAP.equals(source.getKey())) {
            // The app id is looked up by number so that openMenu can open the fixed menu id inside
            // that app.
            AppInfo scmoc = AppMetadataCache.getAppInfoByNumber("scmoc");
            OpenPageUtils.openMenu(this.getView(), PUR_OPERATION_CENTER_MENU_ID, scmoc.getId());
        }
    }
    @Override
    protected DataCardInfo getDigitalCardInfo() {
        // 采购组织条件
        List<Long> purOrg = HomePageOrgHelper.getPurOrgByUserPermission();
        // A single timestamp feeds every window, so all three windows are anchored to the same
        // instant.
        Date date = new Date();
        // 当天最小日期
        Date dayStartTime = HomePageDateUtils.getDayStartTime(date);
        // 当天最大日期
        Date endDate = HomePageDateUtils.getDayEndTime(date);
        // 半年前
        Date startDate =HomePageDateUtils.getSixMonthAgoByDate(dayStartTime);
        // 同比比较天
        Date yoyEndDate = HomePageDateUtils.getYearAgoByDate(endDate);
        // The year-earlier window keeps the same length as the current one; both of its ends shift
        // back a year.
        Date yoyStartDate = HomePageDateUtils.getYearAgoByDate(startDate);

        // 环比比较天
        Date qoqEndDate = HomePageDateUtils.getSixMonthAgoByDate(HomePageDateUtils.getYesterdayByDate(endDate));
        // Both ends move back one day and then six months, so this window has the same span as the
        // current one.
        Date qoqStartDate = HomePageDateUtils.getSixMonthAgoByDate(HomePageDateUtils.getYesterdayByDate(startDate));
        // Builds three windows with three metrics each, which is nine queries in total.
        SingleDataCardInfo nowDataInfo = getSingleDataInfo(purOrg, startDate, endDate);
        SingleDataCardInfo yoyDataInfo = getSingleDataInfo(purOrg, yoyStartDate, yoyEndDate);
        SingleDataCardInfo qoqDataInfo = getSingleDataInfo(purOrg, qoqStartDate, qoqEndDate);
        DataCardInfo dataCardInfo = new DataCardInfo();
        // 采购金额
        BigDecimal purAmount = nowDataInfo.getFirstData();
        // 开发供应商数
        BigDecimal newSupplier = nowDataInfo.getSecondData();
        // 及时收货率
        BigDecimal timelyReceipt = nowDataInfo.getThirdData();
        // 当前数据任一空返回空
        if (purAmount == null || newSupplier == null || timelyReceipt == null) {
            // With the helpers as written, only the amount can be null here, because the supplier
            // count and the receipt rate always return a value. A null amount yields an empty
            // card.
            return dataCardInfo;
        }
        // The amount is shown in units of ten thousand with 2 decimals, for example 1234567
        // becomes 123.46.
        dataCardInfo.setFirstData(purAmount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP));
        dataCardInfo.setSecondData(newSupplier);
        dataCardInfo.setThirdData(timelyReceipt);
        // 同比
        BigDecimal yoyPurAmount = getRate(purAmount, yoyDataInfo.getFirstData());
        BigDecimal yoyNewSupplier = getRate(newSupplier, yoyDataInfo.getSecondData());
        BigDecimal yoyTimelyReceipt = getRate(timelyReceipt, yoyDataInfo.getThirdData());
        dataCardInfo.setFirstDataYoy(yoyPurAmount);
        dataCardInfo.setSecondDataYoy(yoyNewSupplier);
        dataCardInfo.setThirdDataYoy(yoyTimelyReceipt);
        // 环比
        BigDecimal qoqPurAmount = getRate(purAmount, qoqDataInfo.getFirstData());
        BigDecimal qoqNewSupplier = getRate(newSupplier, qoqDataInfo.getSecondData());
        BigDecimal qoqTimelyReceipt = getRate(timelyReceipt, qoqDataInfo.getThirdData());
        dataCardInfo.setFirstDataQoq(qoqPurAmount);
        dataCardInfo.setSecondDataQoq(qoqNewSupplier);
        dataCardInfo.setThirdDataQoq(qoqTimelyReceipt);
        return dataCardInfo;
    }

    /**
     * Returns the percentage change (current - last) / last. The quotient is rounded to 4 decimals
     * and then scaled by 100 to 2 decimals. For example, 150 against 120 gives 0.2500 and then
     * 25.00, and 100 against 300 gives -0.6667 and then -66.67. A null or zero base returns null,
     * which avoids division by zero. A null currentData is not checked here.
     */
    private BigDecimal getRate(BigDecimal currentData, BigDecimal lastData){
        if (lastData == null || lastData.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return currentData.subtract(lastData).divide(lastData, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
    }



    /**
     * Bundles the three metrics for one window into a SingleDataCardInfo. The amount may be null,
     * while the other two are always set.
     */
    private SingleDataCardInfo getSingleDataInfo(List<Long> orgId, Date startDate, Date endDate) {
        // 采购金额
        BigDecimal totalAmount = getTotalAmount(orgId, startDate, endDate);
        // 开发供应商数
        BigDecimal newSupplierNum = getNewSupplierNum(orgId, startDate, endDate);
        // 及时收货率
        BigDecimal timelyReceiptRate = getTimelyReceiptRate(orgId, startDate, endDate);
        SingleDataCardInfo singleDataCardInfo = new SingleDataCardInfo();
        singleDataCardInfo.setFirstData(totalAmount);
        singleDataCardInfo.setSecondData(newSupplierNum);
        singleDataCardInfo.setThirdData(timelyReceiptRate);
        return singleDataCardInfo;
    }

    /**
     * 获取采购金额
     *
     * @return BigDecimal
     */
    private BigDecimal getTotalAmount(List<Long> orgId, Date startDate, Date endDate) {
        QFilter qFilter = getFilter(orgId, startDate, endDate);
        DataSet totalAmountData = QueryServiceHelper
                .queryDataSet(this.getClass().getName(), "pm_purorderbill", "billentry.curamountandtax",
                        new QFilter[] {qFilter}, null).groupBy().sum("billentry.curamountandtax").finish();
        BigDecimal totalAmount = null;
        // When the query yields no row, the total stays null, and getDigitalCardInfo treats that
        // as no data.
        if (totalAmountData.hasNext()) {
            Row row = totalAmountData.next();
            totalAmount = row.getBigDecimal("billentry.curamountandtax");
        }
        // The DataSet is closed after reading so its resources are released.
        totalAmountData.close();
        return totalAmount;
    }

    /**
     * Matches orders in the given orgs whose biztime is within the window, both ends inclusive,
     * and whose billstatus is "C". Only entry rows with a nonzero tax-inclusive amount are
     * matched, so zero lines add nothing to the sum.
     */
    private QFilter getFilter(List<Long> orgId, Date startDate, Date endDate) {
        QFilter qFilter = new QFilter("org", "in", orgId);
        qFilter.and(new QFilter("biztime", ">=", startDate));
        qFilter.and(new QFilter("biztime", "<=", endDate));
        qFilter.and(new QFilter("billstatus", "=", "C"));
        qFilter.and(new QFilter("billentry.curamountandtax", "<>", BigDecimal.ZERO));
        return qFilter;
    }
    /**
     * 获取开发供应商数
     *
     * @return BigDecimal
     */
    private BigDecimal getNewSupplierNum(List<Long> orgId, Date startDate, Date endDate) {
        // Suppliers are matched on their creating org, status "C", enable "1" and a createtime
        // within the inclusive window.
        QFilter qFilter = new QFilter("createorg", "in", orgId);
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("createtime", ">=", startDate));
        qFilter.and(new QFilter("createtime", "<=", endDate));
        DataSet newSupplierData = QueryServiceHelper
                .queryDataSet(this.getClass().getName(), "bd_supplier", "id,number,name",
                        new QFilter[] {qFilter}, null);
        // The DataSet is reduced to a row count on id and closed before the count is converted, so
        // the result is never null.
        int count = newSupplierData.count("id", false);
        newSupplierData.close();
        return new BigDecimal(count);
    }

    /**
     * Sums expireordernum and ontimenum over every row from the helper, then returns ontime × 100
     * / expire to 2 decimals. For example, 45 on time out of 60 gives 75.00. When the expire total
     * is zero, including when there are no rows, it returns 0.00.
     */
    private BigDecimal getTimelyReceiptRate(List<Long> orgIds, Date startDate, Date endDate) {
        DataSet timelyReceiptRateData =
            PurInfoCalculateHelper.getTimelyReceiptRateData(orgIds, startDate, endDate);
        BigDecimal expireNum = BigDecimal.ZERO;
        BigDecimal onTimeNum = BigDecimal.ZERO;
        BigDecimal timelyReceiptRate = new BigDecimal("0.00");
        while (timelyReceiptRateData.hasNext()) {
            Row row = timelyReceiptRateData.next();
            expireNum = expireNum.add(row.getBigDecimal("expireordernum"));
            onTimeNum = onTimeNum.add(row.getBigDecimal("ontimenum"));
        }
        timelyReceiptRateData.close();
        if (BigDecimal.ZERO.compareTo(expireNum) != 0) {
            timelyReceiptRate = onTimeNum.multiply(new BigDecimal("100")).divide(expireNum,
                2, RoundingMode.HALF_UP);
        }
        return timelyReceiptRate;
    }
}
