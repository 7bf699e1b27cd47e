/*
 * Produces a sales data card with three figures for the sales orgs the user may see: approved sale
 * order total and receipts, both in ten-thousands, and the number of new customers. Each figure
 * also gets a year-over-year and a period-over-period percent change. getDigitalCardInfo derives
 * three date ranges and calls getSingleDataInfo for each. That method sums sm_salorder without
 * grouping keys and counts bd_customer rows. getRate turns a current and a comparison value into a
 * percent, or null when the comparison is missing or zero.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.helper.HomePageOrgHelper;
import kd.scmc.scmdi.common.pojo.DataCardInfo;
import kd.scmc.scmdi.common.pojo.SingleDataCardInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;
import kd.scmc.scmdi.form.plugin.form.operatecenter.tpl.DataCardTplPlugin;

/**
 * 销售数据卡片
 */
public class SaleDataCardPlugin extends DataCardTplPlugin {

    /**
     * Current range runs from getFirstDayOfFiveMonth(start of today) to the end of today. The
     * year-over-year range shifts both ends with getYearAgoByDate. The period-over-period range
     * starts at getSixMonthAgoByDate(startDate) and ends at the end of the day before startDate,
     * so it stops just before the current range.
     */
    @Override
    protected DataCardInfo getDigitalCardInfo() {
        // 1 获取授权组织
        List<Long> orgId = HomePageOrgHelper.getSaleOrgByUserPermission();
        Date date = new Date();
        Date dayStartTime = HomePageDateUtils.getDayStartTime(date);
        Date endDate = HomePageDateUtils.getDayEndTime(date);
        Date startDate = HomePageDateUtils.getFirstDayOfFiveMonth(dayStartTime);
        // 7 求以当年为准的上一年日期
        Date yoyEndDate = HomePageDateUtils.getYearAgoByDate(endDate);
        Date yoyStartDate = HomePageDateUtils.getYearAgoByDate(startDate);

        // 环比周期：当前周期开始前一天为结束日期
        Date yesterdayByDate = HomePageDateUtils.getYesterdayByDate(startDate);
        // qoq开始时间为当前周期开始前六个月
        Date qoqEndDate = HomePageDateUtils.getDayEndTime(yesterdayByDate);
        Date qoqStartDate = HomePageDateUtils.getSixMonthAgoByDate(startDate);

        // 8 调用方法当期、同比、环比
        SingleDataCardInfo nowDataInfo = getSingleDataInfo(orgId, startDate, endDate);
        SingleDataCardInfo yoyDataInfo = getSingleDataInfo(orgId, yoyStartDate, yoyEndDate);
        SingleDataCardInfo qoqDataInfo = getSingleDataInfo(orgId, qoqStartDate, qoqEndDate);

        DataCardInfo dataCardInfo = new DataCardInfo();
        BigDecimal saleAmount = nowDataInfo.getFirstData();
        BigDecimal newCustom = nowDataInfo.getSecondData();
        BigDecimal receiptAmount = nowDataInfo.getThirdData();

        // The amounts are null when no order matched in the current range. The card is then
        // returned with nothing set. newCustom is always set by getSingleDataInfo.
        if (saleAmount == null || newCustom == null || receiptAmount == null) {
            return dataCardInfo;
        }
        // Current and comparison amounts are scaled the same way before getRate, so rates compare
        // the rounded ten-thousand values.
        saleAmount = saleAmount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
        receiptAmount = receiptAmount.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
        dataCardInfo.setFirstData(saleAmount);
        dataCardInfo.setSecondData(newCustom);
        dataCardInfo.setThirdData(receiptAmount);

        BigDecimal saleAmountYoy = yoyDataInfo.getFirstData();
        BigDecimal receiptAmountYoy = yoyDataInfo.getThirdData();
        // Amount rates are set only when the comparison range had matching orders. Otherwise those
        // fields stay unset.
        if (!(saleAmountYoy == null || receiptAmountYoy == null)) {
            saleAmountYoy = saleAmountYoy.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
            receiptAmountYoy = receiptAmountYoy.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);

            BigDecimal yoySaleAmount = getRate(saleAmount, saleAmountYoy);
            BigDecimal yoyReceiptAmount = getRate(receiptAmount, receiptAmountYoy);
            dataCardInfo.setFirstDataYoy(yoySaleAmount);
            dataCardInfo.setThirdDataYoy(yoyReceiptAmount);
        }
        // 同比：
        BigDecimal yoyNewCustom = getRate(newCustom, yoyDataInfo.getSecondData());
        // The customer rate is computed even when amounts are missing. getRate yields null if the
        // earlier count was zero.
        dataCardInfo.setSecondDataYoy(yoyNewCustom);
        // 环比：
        BigDecimal saleAmountQoq = qoqDataInfo.getFirstData();
        BigDecimal receiptAmountQoq = qoqDataInfo.getThirdData();
        if (!(saleAmountQoq == null || receiptAmountQoq == null)) {
            saleAmountQoq = saleAmountQoq.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
            receiptAmountQoq = receiptAmountQoq.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);

            BigDecimal qoqSaleAmount = getRate(saleAmount, saleAmountQoq);
            BigDecimal qoqReceiptAmount = getRate(receiptAmount, receiptAmountQoq);
            dataCardInfo.setFirstDataQoq(qoqSaleAmount);
            dataCardInfo.setThirdDataQoq(qoqReceiptAmount);
        }
        BigDecimal qoqNewCustom = getRate(newCustom, qoqDataInfo.getSecondData());
        dataCardInfo.setSecondDataQoq(qoqNewCustom);
        return dataCardInfo;
    }

    private BigDecimal getRate(BigDecimal currentData, BigDecimal lastData) {
        if (lastData == null || lastData.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        // Example: current 150.00 and last 120.00 give 30 / 120 = 0.2500 at scale 4, times 100 =
        // 25.0000, then 25.00. A decline gives a negative value.
        return currentData.subtract(lastData).divide(lastData, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 获取当期、同比、环比数据
     * 
     * @return 单周期数据
     */
    private SingleDataCardInfo getSingleDataInfo(List<Long> orgId, Date startDate, Date endDate) {
        QFilter[] qFilter = getSaleAmountFilter(orgId, startDate, endDate);
        final DataSet saleOrder = queryData(getSaleAmountField(), qFilter);

        SingleDataCardInfo singleDataCardInfo = new SingleDataCardInfo();
        // An ungrouped sum yields at most one row. When no row comes back, the first and third
        // values stay null.
        if (saleOrder.hasNext()) {
            Row row = saleOrder.next();
            final BigDecimal curTotalAllAmount = row.getBigDecimal("curtotalallamount");
            final BigDecimal receiptAllAmount = row.getBigDecimal("receiptallamount");
            singleDataCardInfo.setFirstData(curTotalAllAmount);
            singleDataCardInfo.setThirdData(receiptAllAmount);
        }
        saleOrder.close();

        // 新增客户数
        int newCustomer = getNewCustomer(orgId, startDate, endDate);
        // The count is wrapped in a BigDecimal so it fills the same kind of slot as the amounts
        // and can go through getRate.
        singleDataCardInfo.setSecondData(new BigDecimal(newCustomer));
        return singleDataCardInfo;
    }

    private QFilter[] getSaleAmountFilter(List<Long> orgId, Date startDate, Date endDate) {
        QFilter qFilter = new QFilter("org", "in", orgId);
        qFilter.and(new QFilter("bizdate", ">=", startDate));
        qFilter.and(new QFilter("bizdate", "<=", endDate));
        // 汇率
        qFilter.and(new QFilter("exchangerate", "!=", BigDecimal.ZERO));
        // 审核状态
        qFilter.and(new QFilter("billstatus", "=", "C"));
        return new QFilter[] {qFilter};
    }

    private DataSet queryData(String queryFieldKey, QFilter[] qFilters) {
        // 2 获取数据
        DataSet saleOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder", queryFieldKey, qFilters, null);
        // groupBy with no fields sums across every matched row. The selected orgname and currency
        // columns are not kept in the result.
        return saleOrder.groupBy().sum("curtotalallamount").sum("receiptallamount").finish();
    }

    private static String getSaleAmountField() {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("org.name as orgname");
        selectFields.add("currency");
        selectFields.add("curtotalallamount");
        selectFields.add("receiptamount * exchangerate as receiptallamount");

        return String.join(",", selectFields);
    }

    /**
     * 新增客户
     */
    public int getNewCustomer(List<Long> orgId, Date startDate, Date endDate) {
        // Counts customers whose create org is in the list, with status "C", enable "1" and
        // createtime inside the range, inclusive at both ends.
        QFilter qFilter = new QFilter("createorg", "in", orgId);
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("createtime", ">=", startDate));
        qFilter.and(new QFilter("createtime", "<=", endDate));

        DataSet newCustomer = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_customer", "id,number,name", new QFilter[] {qFilter}, null);

        // The set is closed right after counting, so only the integer leaves this method.
        int count = newCustomer.count("id", false);
        newCustomer.close();
        return count;
    }
}
