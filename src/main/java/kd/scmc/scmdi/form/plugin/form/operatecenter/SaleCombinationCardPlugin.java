/*
 * Builds a combined chart of sale order totals, receipts and receipt percentage per month for the
 * sales orgs the user may see. The date range runs from the date returned by
 * HomePageDateUtils.getFirstDayOfFiveMonth to the end of today. querySaleData runs one query
 * grouped by month, then pads the result so every month in the range appears. The axis and series
 * builders all read that one list in the same order, so index i of each series belongs to category
 * i. The bar series must be built after the first Y axis and the percent line after the second,
 * because the line is bound to axis index 1.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.CustomChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.helper.HomePageOrgHelper;
import kd.scmc.scmdi.common.pojo.SaleAmountInfo;
import kd.scmc.scmdi.common.utils.HomePageDateUtils;

public class SaleCombinationCardPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 1、生成统计图表
        buildChart();
    }

    private void buildChart() {
        // The control is cleared before anything is added, so a rebuild starts from an empty chart
        // rather than adding series to ones already present.
        CustomChart saleDataChart = this.getControl("sale_data_chart");
        // 清理原有数据
        saleDataChart.clearData();
        // 设置图表边距
        saleDataChart.setMargin(Position.top, "30px");
        saleDataChart.setMargin(Position.left, "15px");
        saleDataChart.setMargin(Position.bottom, "0px");
        // 2、构建图表
        buildChartData(saleDataChart);
        // 设置提示
        saleDataChart.addTooltip("trigger", "axis");
        // With the axis trigger and a shadow pointer, hovering over a month shows the values of
        // all three series for that category at once.
        Map<String, Object> axisPointType = new HashMap<>(1);
        axisPointType.put("type", "shadow");
        saleDataChart.addTooltip("axisPointer", axisPointType);
        saleDataChart.setShowTooltip(true);
    }

    /**
     * 构建图表的X、Y轴以及柱形图
     * 
     * @param saleDataChart 图表控件
     */
    private void buildChartData(CustomChart saleDataChart) {
        // 根据日期查询销售订单金额
        List<SaleAmountInfo> saleData = querySaleData();
        // 构建X轴
        buildAxis(saleDataChart, saleData);
        // 生成柱形图
        buildSalesHistogram(saleDataChart, saleData);
        // 生成收款柱形图
        buildRcvHistogram(saleDataChart, saleData);
        // 生成收现率折线图
        buildRcvPercentLine(saleDataChart, saleData);
    }

    /**
     * 构建图表坐标轴
     * 
     * @param saleDataChart 销售数据表盘
     * @param saleData 销售数据
     */
    private void buildAxis(CustomChart saleDataChart, List<SaleAmountInfo> saleData) {
        // Categories are the month keys in list order; each series array is built from the same
        // list, so the points line up with these labels.
        String[] category = saleData.stream().map(SaleAmountInfo::getMonth).toArray(String[]::new);
        // x轴
        Axis xAxis = saleDataChart.createXAxis("", AxisType.category);
        xAxis.setCategorys(category);
    }

    /**
     * 构建销售金额柱形图
     * 
     * @param saleDataChart 销售数据表盘
     * @param saleData 销售数据
     */

    private void buildSalesHistogram(CustomChart saleDataChart, List<SaleAmountInfo> saleData) {
        // y轴
        saleDataChart.createYAxis("万元", AxisType.value);
        // This bar series sets no Y axis index, unlike the percent line, and is plotted against
        // the ten-thousands axis created just above.
        BarSeries salesBarSeries = saleDataChart.createBarSeries("销售金额");
        // bar宽度
        salesBarSeries.setBarWidth("8px");
        Label label = new Label();
        label.setShow(false);
        salesBarSeries.setLabel(label);
        // Values were already divided by 10000 in querySaleData. A month without orders carries no
        // amount here.
        salesBarSeries.setData(saleData.stream().map(SaleAmountInfo::getCurTotalAllAmount).toArray(BigDecimal[]::new));
    }

    /**
     * 构建回款金额柱形图
     * 
     * @param saleDataChart 销售数据表盘
     * @param saleData 销售数据
     */

    private void buildRcvHistogram(CustomChart saleDataChart, List<SaleAmountInfo> saleData) {
        BarSeries rcvBarSeries = saleDataChart.createBarSeries("收款金额");
        // bar宽度
        rcvBarSeries.setBarWidth("8px");
        Label label = new Label();
        label.setShow(false);
        rcvBarSeries.setLabel(label);
        // Same scale and ordering as the sales bars, so both bars for a month sit side by side on
        // the amount axis.
        rcvBarSeries.setData(saleData.stream().map(SaleAmountInfo::getReceiptAllAmount).toArray(BigDecimal[]::new));
    }
    /**
     * 构建回款比例折线图
     * 
     * @param saleDataChart 销售数据表盘
     * @param saleData 销售数据
     */

    private void buildRcvPercentLine(CustomChart saleDataChart, List<SaleAmountInfo> saleData) {
        // This is the second value axis (index 1). The line below binds to it so percentages are
        // not drawn against the amount scale. It must be created after the axis in
        // buildSalesHistogram.
        saleDataChart.createYAxis("%", AxisType.value);
        LineSeries rcvPercentLineSeries = saleDataChart.createLineSeries("收现率");
        rcvPercentLineSeries.setYAxisIndex(1);
        // A month has no percent when it has no orders or when its sale total rounds to zero.
        rcvPercentLineSeries.setData(saleData.stream().map(SaleAmountInfo::getReceiptPercent).toArray(BigDecimal[]::new));
    }
    // 销售订单：销售订单： 组织[主组织]、币别[主币别]、业务日期、价税合计([本位币])
    // 销售订单：销售订单： 组织[主组织]、币别[主币别]、业务日期、收款金额[本位币]
    // 过滤条件 业务日期过滤
    // 汇率 != 0
    // 状态=已审核
    private QFilter[] getSaleAmountFilter(List<Long> orgId, Date startDate, Date endDate) {
        // All conditions are ANDed into one QFilter: org in the list, bizdate inclusive on both
        // ends, nonzero exchange rate and billstatus "C". It is returned as a one-element array
        // for queryDataSet.
        QFilter qFilter = new QFilter("org", "in", orgId);
        qFilter.and(new QFilter("bizdate", ">=", startDate));
        qFilter.and(new QFilter("bizdate", "<=", endDate));
        // 汇率
        qFilter.and(new QFilter("exchangerate", "!=", BigDecimal.ZERO));
        // 审核状态
        qFilter.and(new QFilter("billstatus", "=", "C"));
        return new QFilter[] {qFilter};
    }

    private List<SaleAmountInfo> querySaleData() {
        // 1 获取授权组织
        List<Long> orgId = HomePageOrgHelper.getSaleOrgByUserPermission();
        // 2 获取近6个月时间
        Date date = new Date();
        Date dayStartTime = HomePageDateUtils.getDayStartTime(date);
        Date endDate = HomePageDateUtils.getDayEndTime(date);
        // The range ends at the end of today and starts from the date derived from the start of
        // today, so orders entered today are included.
        Date startDate = HomePageDateUtils.getFirstDayOfFiveMonth(dayStartTime);
        // 3 配置条件
        QFilter[] saleAmountFilter = getSaleAmountFilter(orgId, startDate, endDate);

        // 4 获取年月区间
        List<String> yearMonthBetween = HomePageDateUtils.getYearMonthBetween(startDate, endDate);
        // 5 查询字段
        String saleAmountField = getSaleAmountField();

        DataSet saleOrder = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder", saleAmountField, saleAmountFilter, null);
        // Grouping is by month only, so orgname, currency and bizdate drop out and each row sums
        // all orgs and currencies for one month. The merge below looks rows up by this yyyy-MM
        // key, so it must match what getYearMonthBetween returns.
        DataSet monthAmounts = saleOrder
            .select("orgname,currency,bizdate,to_char(bizdate,'yyyy-MM') as month,curtotalallamount,receiptallamount")
            .groupBy(new String[] {"month"})
            .sum("curtotalallamount")
            .sum("receiptallamount")
            .finish();

        Map<String, SaleAmountInfo> map = new HashMap<>(6);
        while (monthAmounts.hasNext()) {
            Row row = monthAmounts.next();

            SaleAmountInfo saleAmountInfo = new SaleAmountInfo();
            saleAmountInfo.setMonth(row.getString("month"));
            // Example: 1234567.89 / 10000 at scale 2, HALF_UP, gives 123.46. The receipt sum is
            // scaled the same way.
            BigDecimal curTotalAllAmount = row.getBigDecimal("curtotalallamount").divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
            BigDecimal receiptAllAmount = row.getBigDecimal("receiptallamount").divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP);
            saleAmountInfo.setCurTotalAllAmount(curTotalAllAmount);
            saleAmountInfo.setReceiptAllAmount(receiptAllAmount);
            // Skipping a zero sale total avoids division by zero and leaves the percent null.
            // Example: 61.73 / 123.46 = 0.5000 at scale 4, times 100, gives 50.0000.
            if (curTotalAllAmount.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal receiptPercent = receiptAllAmount.divide(curTotalAllAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
                saleAmountInfo.setReceiptPercent(receiptPercent);
            }
            map.put(row.getString("month"), saleAmountInfo);
        }
        // Both DataSets are closed once the grouped rows have been read.
        monthAmounts.close();
        saleOrder.close();

        List<SaleAmountInfo> list = new ArrayList<>(6);
        // Output length and order follow yearMonthBetween, not the query. Months missing from the
        // map get an entry with only the month set, so the axis still shows them.
        for (String yearMonth : yearMonthBetween) {
            SaleAmountInfo saleAmountInfo = new SaleAmountInfo();
            saleAmountInfo.setMonth(yearMonth);
            if (map.get(yearMonth) != null) {
                SaleAmountInfo queryInfo = map.get(yearMonth);
                saleAmountInfo.setCurTotalAllAmount(queryInfo.getCurTotalAllAmount());
                saleAmountInfo.setReceiptAllAmount(queryInfo.getReceiptAllAmount());
                saleAmountInfo.setReceiptPercent(queryInfo.getReceiptPercent());
            }
            list.add(saleAmountInfo);
        }

        return list;
    }

    private static String getSaleAmountField() {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("org.name as orgname");
        selectFields.add("currency");
        selectFields.add("bizdate");
        selectFields.add("curtotalallamount");
        // Receipts are multiplied by the exchange rate in the query, while curtotalallamount is
        // summed as stored.
        selectFields.add("receiptamount * exchangerate as receiptallamount");

        return String.join(",", selectFields);
    }
}
