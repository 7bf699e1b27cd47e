/*
 * Checks the operate-centre cards against example data loaded from a JSON file before each test.
 * Most tests open a card form and compare its label texts, visibility flags, chart axes and
 * series, or entry rows with figures derived from that data. OC10 instead calls two static methods
 * of ItoQueryPlugin by name through Runner.call and checks the returned card and chart objects.
 * Several expectations, such as the last chart month, are computed from the current date.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.common.pojo.DataCardInfo;
import kd.scmc.scmdi.common.pojo.ItoCardInfo;
import kd.scmc.scmdi.form.JobTest;
import standin.Runner;

/**
 * The operate-centre cards on the example's data (examples/operatecenter.json, dated relative to today).
 */
class OperateCenterJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        run("data examples/operatecenter.json");
    }

    /**
     * Joins the text property of each key with single spaces and trims the trailing one.
     */
    private String texts(String... keys) {
        StringBuilder texts = new StringBuilder();
        for (String key : keys) {
            texts.append(ui(key, "text")).append(' ');
        }
        return texts.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private String series(String chart, String name) {
        Object series = ((Map<String, Object>) ui(chart, "series")).get(name);
        return String.valueOf(series instanceof Map && ((Map<?, ?>) series).containsKey("data") ? ((Map<?, ?>) series).get("data") : series);
    }

    private List<DynamicObject> rows() {
        return runner.current().getModel().getEntryEntity("entryentity");
    }

    @Test
    void OC1_salesCardShowsAmountsNewCustomersAndReceiptsWithRates() {
        run("open scmdi_oc_saledata");
        // Figures and rates are shown with two decimals, and rates with a percent sign.
        assertEquals("20.00 2 8.00", texts("data_field1", "data_field2", "data_field3"));
        assertEquals("25.00% 100.00% 20.00%", texts("yoy1", "yoy2", "yoy3"));
        // The decrease marker of the third figure must be visible.
        assertEquals(true, ui("yoy_decrease3", "visible"));
        assertEquals("100.00% 100.00% 100.00%", texts("qoq1", "qoq2", "qoq3"));
    }

    @Test
    void OC2_purchaseCardShowsAmountNewSuppliersAndTimelyReceiptRate() {
        run("open scmdi_oc_purdata");
        assertEquals("10.00 2 50.00", texts("data_field1", "data_field2", "data_field3"));
        // Only the first year-on-year rate is computed; the other two show "--".
        assertEquals("100.00% -- --", texts("yoy1", "yoy2", "yoy3"));
        assertEquals("0.00% 100.00% 50.00%", texts("qoq1", "qoq2", "qoq3"));
        assertEquals(true, ui("qoq_decrease3", "visible"));
    }

    @Test
    void OC3_salesChartShowsSixMonthsOfSalesAndReceiptsAndTheReceiptLine() {
        run("open scmdi_oc_salechart");
        @SuppressWarnings("unchecked")
        List<String> months = (List<String>) ((Map<?, ?>) ((List<?>) ui("sale_data_chart", "xAxis")).get(0)).get("categories");
        assertEquals(6, months.size());
        // The six categories end with the current month in yyyy-MM.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), months.get(5));
        assertEquals("[null, null, null, null, 12.00, 8.00]", series("sale_data_chart", "销售金额"));
        assertEquals("[null, null, null, null, 5.00, 3.00]", series("sale_data_chart", "收款金额"));
        // Each rate is receipts over sales as a percentage: 5 / 12 gives 41.67 and 3 / 8 gives
        // 37.50, with null where there are no sales.
        assertEquals("[null, null, null, null, 41.6700, 37.5000]", series("sale_data_chart", "收现率"));
    }

    @Test
    void OC4_processCardPicksTheSalesProcessAndShowsItsHoursRatesAndNodes() {
        run("open scmdi_oc_process");
        // Both processes are offered, and the sales process 12 is preselected.
        assertEquals("[11/采购订单审批, 12/销售订单审批]", ui("process", "items").toString());
        assertEquals("12", value("process"));
        // 3 runs of 10 days: 720 hours, past the 24.8 days an int of milliseconds holds
        assertEquals("240.00 720.00 3", texts("avgtime", "totaltime", "runtime"));
        assertEquals("17 100 150 200 200 50", texts("labelap4", "labelap6", "labelap8", "labelap10", "labelap12", "labelap14"));
        assertEquals(true, ui("vectorap2", "visible"));
        assertEquals("{审核=720.00, 提交=1.00}", series("piechartap", ""));
        run("set process 11");
        // Process 11 has one 24-hour run, its first node label shows "--", and its pie stays
        // empty.
        assertEquals("24.00 24.00 1 --", texts("avgtime", "totaltime", "runtime", "labelap4"));
        assertEquals("{}", series("piechartap", ""));
    }

    @Test
    void OC5_materialAbcPieSharesMatchTheSeededAmounts() {
        run("open scmdi_oc_materialabc");
        // The three amounts sum to 10.00 in 万元, so A's 7.80 is 78%, B's 1.50 is 15% and C's 0.70
        // is 7%.
        assertEquals("{A类物料=7.80, B类物料=1.50, C类物料=0.70}", series("piechartap", ""));
        assertEquals("：78% 7.80万元 ：15% ：7% 0.70万元", texts("a_rate", "a_amount", "b_rate", "c_rate", "c_amount"));
    }

    @Test
    void materialAbcPieStaysEmptyWhenTheAmountsSumToZero() {
        // The seeded amounts total 100000, and this −100000 line brings the sum to zero, so no
        // share is computed and the labels are hidden.
        data("{pm_purorderbill: [{org: 102, biztime: '@today-1d', billstatus: 'C', billentry: [{material: 406, curamountandtax: -100000.00}]}]}");
        run("open scmdi_oc_materialabc");
        assertEquals(false, ui("data_label_flex", "visible"));
        assertEquals("{}", series("piechartap", ""));
    }

    @Test
    void OC6_supplierAbcPieSharesMatchTheSeededAmounts() {
        run("open scmdi_oc_supplierabc");
        // Here too the classes sum to 10.00: 7.80 + 1.90 + 0.30.
        assertEquals("{A类供应商=7.80, B类供应商=1.90, C类供应商=0.30}", series("piechartap", ""));
    }

    @Test
    void OC7_supplierRankingInAmountOrderWithTopThreeMedals() {
        run("open scmdi_oc_supplierrank");
        StringBuilder ranking = new StringBuilder();
        rows().forEach(row -> ranking.append(row.getString("supplier")).append(' ').append(row.getBigDecimal("purchase_amount").intValue())
                .append(' ').append(row.getString("delivery_rate")).append(", "));
        // Suppliers are listed by descending purchase amount, and the four amounts again total
        // 100000.
        assertEquals("华东钢材 78000 50.00%, 南方电子 19000 50.00%, 北方包装 2000 100.00%, 西部物流 1000 0.00%, ", ranking.toString());
        // The third row shows the third medal image, while row 3 shows rank number 4 instead of a
        // medal.
        assertTrue(rows().get(2).getString("top_image").endsWith("/scmoc_pur_top3.png"));
        assertEquals(4, rows().get(3).getInt("rank_num"));
        assertEquals(false, ui("rank_num", "visible[0]"));
        assertEquals(false, ui("top_image", "visible[3]"));
    }

    @Test
    void OC8_warningCardListsTheOpenResultsOfHalfAYearColouredByLevel() {
        run("open scmdi_oc_warnresult");
        StringBuilder results = new StringBuilder();
        rows().forEach(row -> results.append(row.getString("warningtitle")).append(' ').append(row.getString("warninglevel")).append(", "));
        assertEquals("纸箱库存不足 高, 电容库存不足 高, 螺纹钢库存不足 低, ", results.toString());
        // Each row's level colour is set through the style of its warninglevel cell, checked here
        // on row 2.
        assertEquals("{warninglevel={fc=#5582F3}}", ui("warninglevel", "style[2]").toString());
    }

    @Test
    void OC9_clickingACardOpensItsMenu() {
        // The purchase and material ABC cards open the same menu of app scmoc01, while the warning
        // card opens a different one.
        assertTrue(run("open scmdi_oc_purdata", "click flexpanelap").contains("open menu 1995754974059284480 of app scmoc01"));
        assertTrue(run("open scmdi_oc_materialabc", "click flexpanelap").contains("open menu 1995754974059284480 of app scmoc01"));
        assertTrue(run("open scmdi_oc_warnresult", "click flexpanelap").contains("open menu 1803595872269874176 of app scmoc01"));
    }

    @Test
    void OC10_turnoverFiguresAndChartComeFromTheCostDataOfAllUnits() {
        // Runner.call takes the fully qualified class name plus the method name, and here an empty
        // string argument.
        String ito = "kd.scmc.scmdi.form.plugin.form.operatecenter.ItoQueryPlugin.";
        DataCardInfo card = (DataCardInfo) Runner.call(ito + "getInvDigitalData", "");
        // sale cost 12000 + 5000 + 700 over an average stock of 8850, both base units together
        assertEquals("2.0000 1.77 0.89", card.getFirstData() + " " + card.getSecondData() + " " + card.getThirdData());
        assertEquals("100.00 145.83 22.92", card.getFirstDataYoy() + " " + card.getSecondDataYoy() + " " + card.getThirdDataYoy());
        assertEquals("0.00 22.92 22.92", card.getFirstDataQoq() + " " + card.getSecondDataQoq() + " " + card.getThirdDataQoq());
        ItoCardInfo chart = (ItoCardInfo) Runner.call(ito + "getInvChartData", "");
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        assertEquals(6, chart.getPeriodAxis().size());
        // Unlike the sales chart, the turnover periods are yyyyMM and end one month before the
        // current one.
        assertEquals(new SimpleDateFormat("yyyyMM").format(monthAgo.getTime()), chart.getPeriodAxis().get(5));
        assertEquals("[null, null, 3.8000, null, null, 8.0000]", Arrays.toString(chart.getBarChartData().get("ito")));
        assertEquals("[null, null, null, 6.0000, null, null]", Arrays.toString(chart.getBarChartData().get("yoyito")));
        assertEquals("[0, 0, 0, 5, 0, 0]", Arrays.toString(chart.getLineChartData().get("yoyturnday")));
    }
}
