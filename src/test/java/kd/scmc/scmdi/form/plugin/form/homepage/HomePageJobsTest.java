/*
 * Opens the home-page cards through the runner after seeding the store with inline JSON, then
 * reads what their controls show. result() and orgs() emit rows with trailing commas, so their
 * output can be concatenated inside arrays. seedItoCard() lays down the cost accounts, periods,
 * balances and metric mappings the turnover card queries. rows() and column() read list controls
 * back as strings. Each test covers one card or page: inventory turnover, market pulse, warning
 * results, the warning inventory detail and the warning statistics.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.scmdi.form.JobTest;
import standin.ListView;

class HomePageJobsTest extends JobTest {

    /**
     * Field types for materials and real-time balances, so HP4 can read material references,
     * masterid and the two decimal quantities.
     */
    private static final String META = "$meta: {bd_material: {fields: {number: 'text', masterid: 'basedata:bd_material'}},"
            + " im_inv_realbalance: {fields: {org: 'basedata:bos_org', material: 'basedata:bd_material', baseqty: 'decimal', lockbaseqty: 'decimal'}}},";

    /** A warning result: id, level, processing status, org, warning config, material, available quantity, creation day. */
    private static String result(int id, String level, String status, int org, int config, int material, String avbQty, int day) {
        // For example result(1, "2", "0", 1, 1, 1, "0E-10", 1) gives a row titled R1, created
        // 2024-12-01, with its quantity kept as the text 0E-10.
        return String.format("{id: %d, warning_title: 'R%d', warninglevel: '%s', processingstatus: '%s', org: %d, warning_config: %d,"
                + " materielid: %d, avbbaseqty: '%s', createtime: '2024-12-%02d'},", id, id, level, status, org, config, material, avbQty, day);
    }

    /**
     * orgs(2) gives ids 1 and 2, numbered ORG01 and ORG02 and named 组织1 and 组织2, then closes the
     * array and adds a comma before the next key.
     */
    private static String orgs(int count) {
        StringBuilder orgs = new StringBuilder("bos_org: [");
        for (int i = 1; i <= count; i++) {
            orgs.append(String.format("{id: %d, number: 'ORG%02d', name: '组织%d'},", i, i, i));
        }
        return orgs + "],";
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String list) {
        // The rows a list control shows, as maps from column key to value; the cast is unchecked.
        return (List<Map<String, Object>>) runner.current().ui(list).get("rows");
    }

    private List<String> column(String list, String key) {
        List<String> values = new ArrayList<>();
        // String.valueOf turns each cell into text, so a whole column compares as one list string.
        rows(list).forEach(row -> values.add(String.valueOf(row.get(key))));
        return values;
    }

    /** Cost account 22 (main, org 1) and 21 (org 2), periods 202307-202412 of type 1, with the given turnover records. */
    private void seedItoCard(String records) {
        // The adjusting period 202413 begins on the latest date of all, yet the default range must
        // skip it.
        StringBuilder periods = new StringBuilder("bd_period: [{id: 202413, name: '调整期', periodtype: 1, begindate: '2024-12-31', isadjustperiod: true, periodyear: 2024, periodnumber: 13},");
        // Counts months as yyyymm: after a December it adds 89, so 202312 becomes 202401, giving
        // 18 ordinary periods from 202307 to 202412.
        for (int month = 202307; month <= 202412; month = month % 100 == 12 ? month + 89 : month + 1) {
            // %3$d and %4$02d reuse the year and month, so period 202403 ends on 2024-03-28.
            periods.append(String.format("{id: %d, name: 'P%d', periodtype: 1, begindate: '%d-%02d-01', enddate: '%3$d-%4$02d-28', isadjustperiod: false, periodyear: %3$d, periodnumber: %4$d},",
                    month, month, month / 100, month % 100));
        }
        // Account 22 is listed after 21 but is the main one, so the default query sorted by
        // ismainaccount desc picks it and its org 1; mappings m1 and m2 and the isNewPeriodBal
        // answer of true complete what the card reads.
        data("{$meta: {bd_period: {fields: {name: 'text', periodtype: 'basedata:bd_periodtype', begindate: 'date', enddate: 'date', isadjustperiod: 'boolean',"
                + " periodyear: 'integer', periodnumber: 'integer'}},"
                + " cal_policy: {fields: {periodtype: 'basedata:bd_periodtype', currency: 'long'}},"
                + " cal_bd_costaccount: {fields: {calorg: 'basedata:bos_org', calpolicy: 'basedata:cal_policy', ismainaccount: 'boolean', enable: 'text'}},"
                + " cal_bal: {fields: {costaccount: 'long', calorg: 'long', baseunit: 'long', calpolicy: 'basedata:cal_policy', accounttype: 'text', period: 'long',"
                + " endperiod: 'long', actualcost_bal: 'decimal', standardcost_bal: 'decimal', costdiff_bal: 'decimal'}}, cal_costrecord: {fields: {costaccount: 'long', calorg: 'long', billtype: 'basedata:bos_billtype',"
                + " period: 'long', bookdate: 'date', billstatus: 'text', issplitcreate: 'text', localcurrency: 'long', entry: {baseunit: 'long', accounttype: 'text', actualcost: 'decimal', standardcost: 'decimal'}}}},"
                + orgs(2) + periods + "], bd_periodtype: [{id: 1, name: '自然月'}], cal_policy: [{id: 1, periodtype: 1, currency: 1}],"
                + " cal_bd_costaccount: [{id: 21, calorg: 2, calpolicy: 1, ismainaccount: false, enable: '1'}, {id: 22, calorg: 1, calpolicy: 1, ismainaccount: true, enable: '1'}],"
                + " bos_formmeta: [{id: 'scmdi_metric_cal_ito', number: 'scmdi_metric_cal_ito'}, {id: 'scmdi_metric_cal_itogroup', number: 'scmdi_metric_cal_itogroup'}],"
                + " scmdi_metrics_mapping: [{id: 701, enable: '1', biz_entity: 'scmdi_metric_cal_ito', metric_entity_identity: 'm1'},"
                + "  {id: 702, enable: '1', biz_entity: 'scmdi_metric_cal_itogroup', metric_entity_identity: 'm2'}],"
                + " bos_billtype: [{id: 1, billformid: 'im_saloutbill'}], bos_bizservice: [{cloud: 'fi', app: 'cal', service: 'CalBalanceService', method: 'isNewPeriodBal', result: true}],"
                + records + "}");
    }

    /** The twelve figures of the ITO card: each of turnover, days, sale cost and stock with its YoY and QoQ change. */
    private String itoFigures() {
        StringBuilder texts = new StringBuilder();
        // Each figure contributes its current value, its YoY change and its QoQ change, in that
        // order, then a comma.
        for (String figure : new String[]{"ito", "td", "salecost", "invcost"}) {
            texts.append(ui(figure + "currentvalue", "text")).append(' ').append(ui(figure + "_yoy", "text")).append(' ').append(ui(figure + "_qoq", "text")).append(", ");
        }
        return texts.toString();
    }

    private static String sale(int period, int cost) {
        // An audited ('C') sales cost record of account 22 booked on the 15th; sale(202403, 2750)
        // books 2750 on 2024-03-15.
        return String.format("{costaccount: 22, calorg: 1, billtype: 1, period: %d, bookdate: '%d-%02d-15', billstatus: 'C', issplitcreate: '0', localcurrency: 1,"
                + " entry: [{baseunit: 1, accounttype: 'A', actualcost: %d}]},", period, period / 100, period % 100, cost);
    }

    @Test
    void HP1_theItoCardComputesItsFiguresForItsFilter() {
        // stock 1000 from 202401: QoQ range 202401-06 holds (0 + 5 x 1000 + 6 x 1000) / 2 = 5500, the range 202407-12 6000, the YoY range none;
        // sale cost 2750 and 4500 give turnover 0.5 and 0.75 and 180 / rate days; account 21 and an unaudited record count for nothing
        seedItoCard("cal_bal: [{costaccount: 22, calorg: 1, baseunit: 1, calpolicy: 1, accounttype: 'A', period: 202401, endperiod: 999912, actualcost_bal: 1000},"
                + " {costaccount: 21, calorg: 2, baseunit: 1, calpolicy: 1, accounttype: 'A', period: 190001, endperiod: 999912, actualcost_bal: 9000}],"
                + " cal_costrecord: [" + sale(202403, 2750) + sale(202410, 4500) + sale(202309, 800) + sale(202411, 900).replace("'C'", "'A'") + "]");
        // Opening sets the defaults: account 22 and org 1, six periods ending with 202412 (the
        // last ordinary period begun), the six before them for QoQ and the same months a year
        // earlier for YoY.
        run("open scmdi_inv_ito_card");
        assertEquals(22L, ((DynamicObject) value("costaccount")).getPkValue());
        assertEquals(1L, ((DynamicObject) value("calorg")).getPkValue());
        JSONObject condition = JSONObject.parseObject(runner.current().getPageCache().get("filter_condition"));
        assertEquals("[202407,202408,202409,202410,202411,202412]", condition.getString("period"));
        assertEquals("[202401,202402,202403,202404,202405,202406]", condition.getString("qoqPeriod"));
        assertEquals("[202307,202308,202309,202310,202311,202312]", condition.getString("yoyPeriod"));
        assertEquals("m1/m2", condition.getString("metricModel") + "/" + condition.getString("metricModelWithGroup"));
        // Turnover 4500 / 6000 = 0.75 against 0.5 is up 50%; days 180 / 0.75 = 240 against 360
        // fall 33.33%; cost 4500 against 2750 rises 63.64%; stock 6000 against 5500 rises 9.09%;
        // every YoY is a dash, since the year-earlier range has no stock.
        assertEquals("0.7500 - 50.00, 240 - -33.33, 4500 - 63.64, 6000.0 - 9.09, ", itoFigures());
        // The fall in days shows the QoQ decrease marker, while the YoY marker stays hidden.
        assertEquals(true, runner.current().ui("td_qoq_decreases").get("visible"));
        assertEquals(false, runner.current().ui("td_yoy1").get("visible"));
    }

    @Test
    void HP1_theItoCardShowsDashesWithoutBalanceInItsPeriodsThoughTheQoqPeriodsHaveOne() {
        // Here the only balance ends at 202406, so the current range has no stock and every figure
        // and change is a dash, though the QoQ range does have a balance.
        seedItoCard("cal_bal: [{costaccount: 22, calorg: 1, baseunit: 1, calpolicy: 1, accounttype: 'A', period: 202401, endperiod: 202406, actualcost_bal: 1000}],"
                + " cal_costrecord: [" + sale(202403, 2750) + sale(202410, 4500) + "]");
        run("open scmdi_inv_ito_card");
        assertEquals("- - -, - - -, - - -, - - -, ", itoFigures());
        assertEquals(false, runner.current().ui("ito_qoq_increase").get("visible"));
    }

    @Test
    void HP2_theMarketPulseCardListsUpToTenRiskyPartnersAndOpensTheirDetail() {
        // Supplier 1 has no credit number, so company C3 matches it by name; customer 3 has an
        // empty number and no company; C2 has no risks.
        StringBuilder suppliers = new StringBuilder("bd_supplier: [{id: 1, name: '南方钢材'},");
        StringBuilder companies = new StringBuilder("company_info: [{id: 'C3', name: '南方钢材', creditno: 'N3', risks: [{datatype: '行政处罚'}], historynames: [{name: '旧名'}]},"
                + " {id: 'C1', name: '华东精密', creditno: 'N1', status: '存续', logo: 'a/C1.png', risks: [{datatype: '法律诉讼'}, {datatype: '经营异常'}, {datatype: '法律诉讼'}]},"
                + " {id: 'C2', name: '平安商贸', creditno: 'N2', risks: []},");
        // Ten more suppliers, S10 to S19, with one risk each bring the risky partners to twelve,
        // two more than the card lists.
        for (int i = 10; i < 20; i++) {
            suppliers.append(String.format("{id: %d, name: 'S%d', societycreditcode: 'N%d'},", i, i, i));
            companies.append(String.format("{id: 'C%d', name: 'S%d', creditno: 'N%d', logo: 'a/C%d.png', risks: [{datatype: '经营异常'}]},", i, i, i, i));
        }
        data("{bd_customer: [{id: 1, name: '华东精密', societycreditcode: 'N1'}, {id: 2, name: '平安商贸', societycreditcode: 'N2'}, {id: 3, name: '无名', societycreditcode: ''}],"
                + suppliers + "]," + companies + "]}");
        // Opens the card and ticks its countdown once; afterwards the countdown must have stopped.
        run("open scmdi_market_pulse_card", "tick countdownap");
        DynamicObjectCollection rows = runner.current().getModel().getEntryEntity("entryentity");
        assertEquals(10, rows.size());
        // C1 comes first with three risks, counted per type as 法律诉讼 2 and 经营异常 1, together with
        // its status, its logo and no former names.
        assertEquals("C1 华东精密 N1 customer 存续 其中：法律诉讼2条 | 经营异常1条 3 a/C1.png false", String.join(" ", rows.get(0).getString("company_id"),
                rows.get(0).getString("company_name"), rows.get(0).getString("credit_no"), rows.get(0).getString("partner_type"), rows.get(0).getString("company_status"),
                rows.get(0).getString("risk_details"), rows.get(0).getString("qty"), rows.get(0).getString("avatar"), rows.get(0).getString("exsit_historyname")));
        // C3, the supplier found by name, comes next and is flagged for having a former name.
        assertEquals("C3 supplier true", rows.get(1).getString("company_id") + " " + rows.get(1).getString("partner_type") + " " + rows.get(1).getString("exsit_historyname"));
        assertNotEquals(rows.get(2).getString("avatar"), rows.get(3).getString("avatar"));
        assertEquals(false, runner.current().ui("countdownap").get("running"));
        // Choosing row 1 and clicking detail opens the business-info page with C3's id and name in
        // its parameters.
        String shown = run("select entryentity 1", "click detail");
        assertTrue(shown.contains("open scmdi_businessinfo_detail") && shown.contains("\"companyId\":\"C3\",\"companyName\":\"南方钢材\""), shown);
        shown = run("do close", "click view_more");
        assertTrue(shown.contains("open scmdi_market_pulse_list"), shown);
    }

    @Test
    void HP3_theWarningResultCardListsResultsSortedAndOpensItsPages() {
        // Result 2 is processed (status 1) and result 1 is at level 2; the quantities are texts in
        // several scales.
        data("{scmdi_warnresult_invqty: [" + result(1, "2", "0", 1, 1, 1, "0E-10", 1) + result(2, "3", "1", 1, 1, 1, "5", 2)
                + result(3, "3", "0", 1, 1, 1, "12.5000000000", 3) + result(4, "3", "0", 1, 1, 1, "100.00", 1) + "]}");
        run("open scmdi_warn_result_info_card");
        // Open level-3 results come first, 4 before 3, then the level-2 one, then the processed
        // one.
        assertEquals("[4, 3, 1, 2]", column("billlistap", "id").toString());
        // Quantities lose trailing zeros: 100.00 shows as 100, 12.5000000000 as 12.5, and the zero
        // 0E-10 as blank.
        assertEquals("[100, 12.5, , 5]", column("billlistap", "avbbaseqty").toString());
        // Unlike the market-pulse card, this card's countdown keeps running after a tick.
        run("tick count_down");
        assertEquals(true, runner.current().ui("count_down").get("running"));
        // warn_handle must open the inventory detail, and afterwards the current view is a list of
        // scmdi_wwb_list.
        String shown = run("click view_more", "do close", "click warn_handle");
        assertTrue(shown.contains("open scmdi_warn_res_inv_detail"), shown);
        assertEquals("scmdi_wwb_list", ((ListView) runner.current()).entity());
    }

    @Test
    void HP4_theDetailPageShowsTheInventoryOfTheChosenWarning() {
        // Material 11 has master 10, so a warning on 11 shows the balances of 10; material 12 is
        // its own master.
        data("{" + META + orgs(2) + " bd_material: [{id: 10, number: 'M1', masterid: 10}, {id: 11, number: 'M1-A', masterid: 10}, {id: 12, number: 'M2', masterid: 12}],"
                + " im_inv_realbalance: [{id: 1, org: 1, material: 10, baseqty: '50.00', lockbaseqty: '10.00'}, {id: 2, org: 1, material: 10, baseqty: '30', lockbaseqty: '30'},"
                + "  {id: 3, org: 2, material: 10, baseqty: '7', lockbaseqty: '0'}, {id: 4, org: 2, material: 12, baseqty: '9.5', lockbaseqty: '2'}],"
                + " scmdi_warnresult_invqty: [" + result(1, "3", "0", 1, 1, 11, "1", 1) + result(2, "3", "0", 2, 1, 12, "1", 2) + "]}");
        // Opening selects the first warning (org 1, material 11): balances 1 and 2 of org 1 and
        // material 10 show, with available quantities 50.00 - 10.00 = 40.00 and 30 - 30 = 0, which
        // shows as blank.
        run("open scmdi_warn_res_inv_detail");
        assertEquals("[1, 2]", column("inv_info_list", "id").toString());
        assertEquals("[40.00, ]", column("inv_info_list", "avbbaseqty").toString());
        // The second warning (org 2, material 12) shows only balance 4, with 9.5 - 2 = 7.5;
        // balance 3 is material 10 in the same org.
        run("select warn_result_list 1");
        assertEquals("[4]", column("inv_info_list", "id").toString());
        assertEquals("[7.5]", column("inv_info_list", "avbbaseqty").toString());
        // Selecting index -1 leaves row 1 selected.
        run("select warn_result_list -1");
        assertEquals("[1]", runner.current().ui("warn_result_list").get("selected").toString());
    }

    @Test
    void HP5_theStatisticsCardDrawsTheTopTenOrgsAndTheirItems() {
        // Result 1 is the only level-2 result, on org 4 and config 2; result 2 is processed.
        StringBuilder results = new StringBuilder("scmdi_warnresult_invqty: [" + result(1, "2", "0", 4, 2, 1, "1", 1) + result(2, "3", "1", 1, 1, 1, "1", 1));
        // Eighteen open level-3 results: org 1 six times, orgs 2 and 3 twice each, orgs 4 to 11
        // once each; config 1 eleven times, configs 2 and 6 twice, configs 3, 4 and 5 once.
        int[] orgOf = {1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        int[] configOf = {1, 1, 1, 2, 2, 3, 4, 5, 6, 6, 1, 1, 1, 1, 1, 1, 1, 1};
        for (int i = 0; i < orgOf.length; i++) {
            results.append(result(i + 3, "3", "0", orgOf[i], configOf[i], 1, "1", 1));
        }
        data("{" + orgs(11) + " scmdi_early_warning: [{id: 1, name: '不足'}, {id: 2, name: '积压'}, {id: 3, name: '呆滞'}, {id: 4, name: '安全'},"
                + " {id: 5, name: '超储'}, {id: 6, name: '临期'}]," + results + "]}");
        run("open scmdi_warn_result_logistic_card");
        // The histogram keeps ten orgs, so org 11 drops out; neither the processed result nor the
        // level-2 one is counted.
        assertEquals("[组织1, 组织2, 组织3, 组织4, 组织5, 组织6, 组织7, 组织8, 组织9, 组织10]", Arrays.toString((Object[]) runner.current().ui("histogramchartap").get("xAxis")));
        assertEquals("{数量=[6, 2, 2, 1, 1, 1, 1, 1, 1, 1]}", runner.current().ui("histogramchartap").get("series").toString());
        // The pie covers the 17 results of those ten orgs, so dropping org 11's config-1 result
        // leaves 不足 at 10; after the top four names, 安全 and 超储 fold into 其他 = 2.
        assertEquals("{不足=10, 积压=2, 临期=2, 呆滞=1, 其他=2}", runner.current().ui("piechartap").get("data").toString());
        // Clicking 组织2 narrows the pie to its configs 4 and 5; clicking it again clears the
        // choice, and the title's count goes back to 17.
        run("click histogramchartap 组织2");
        assertEquals("：组织2", value("selected_org"));
        assertEquals("{安全=1, 超储=1}", runner.current().ui("piechartap").get("data").toString());
        run("click histogramchartap 组织2");
        assertEquals("", value("selected_org"));
        assertEquals("    17\n预警数量", runner.current().ui("piechartap").get("title"));
        // level_mid shows only the level-2 result, so org 4 alone, and the button takes its active
        // colour.
        run("click level_mid");
        assertEquals("[组织4]", Arrays.toString((Object[]) runner.current().ui("histogramchartap").get("xAxis")));
        assertEquals("#5582F3", runner.current().ui("level_mid").get("bc"));
        run("tick countdownap");
        assertEquals(true, runner.current().ui("countdownap").get("running"));
    }
}
