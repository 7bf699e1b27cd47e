/*
 * Drives the early-warning workbench through the JobTest command runner and checks the rendered
 * controls, the page cache, the form model and the stored records after each step. Before every
 * test, seed loads the workbench example data, so each test starts from the same results 1001 to
 * 1003. Tests chain commands in one run call, and those commands execute in order. Later asserts
 * read whichever form runner.current() holds at that moment, so the sequence of opens, closes and
 * selects decides what is checked. The helpers let whole dynamic layouts be compared as one
 * string: openDetail reaches a result's slide-out, built flattens a container's nested controls,
 * and result and ids read stored or listed state.
 */
package kd.scmc.scmdi.form.plugin.form.solution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;
import standin.ListView;

class WorkBenchJobsTest extends JobTest {

    /**
     * Runs before each test, so edits made by one test never leak into another.
     */
    @BeforeEach
    void seed() {
        run("data examples/workbench.json");
    }

    /**
     * Reads the record from storage on every call instead of keeping it, so asserts made after
     * process or reprocess see the saved state.
     */
    private DynamicObject result(long id) {
        return stored("scmdi_warnresult_invqty", new QFilter("id", "=", id)).get(0);
    }

    /** The scheme's result list, then the slide-out of its row. */
    private String openDetail(int row) {
        // The row is a position in the scheme's list, not a key; with the seed data, row 0 is
        // result 1001 and row 1 is result 1002, as SO3 shows.
        return run("open scmdi_early_warning 1", "do related_query_warn_result", "select billlistap " + row, "do quick_process");
    }

    /** The key and name of every control built into a container, depth first. */
    @SuppressWarnings("unchecked")
    private List<String> built(String container) {
        // Each entry is the control's key, plus "=name" when the control has a name, so a layout
        // compares as a single list string.
        List<String> shown = new ArrayList<>();
        // Works on a copy of the container's list, because entries are removed from it below; a
        // container whose controls are still null cannot be walked here, which is why SO5 checks
        // for null before the callback runs.
        List<Object> open = new ArrayList<>((List<Object>) ui(container, "controls"));
        while (!open.isEmpty()) {
            // Taking from the front and pushing children back at index 0 gives pre-order: for
            // example dimensionflex, org_flex, org_title, org_text, then materielid_flex and its
            // children.
            Map<String, Object> control = (Map<String, Object>) open.remove(0);
            shown.add(control.get("key") + (control.get("name") == null ? "" : "=" + control.get("name")));
            // Leaf controls have no items, so they add nothing and the walk ends once every branch
            // is drained.
            open.addAll(0, (List<Object>) control.getOrDefault("items", new ArrayList<>()));
        }
        return shown;
    }

    @Test
    void SO1_theOperationConfigOffersTheBuiltInBillsAndNewOrQuery() {
        run("open scmdi_warning_operation");
        // The object picker lists 21 bills, and the location transfer bill is one of them.
        assertEquals(21, ((List<?>) ui("operationobject", "items")).size());
        assertTrue(((List<?>) ui("operationobject", "items")).contains("im_locationtransfer/仓位移动单"));
        assertEquals("[new/新增, query/查询]", ui("specificoperation", "items").toString());
    }

    @Test
    void SO3_theSchemesListIsFilteredOpensTheSlideOutAndTheProcessLog() {
        run("open scmdi_early_warning 1", "do related_query_warn_result");
        // Only 1001 and 1002 appear; 1003 is reached later only through the plain result list.
        assertEquals("[1001, 1002]", ((ListView) runner.current()).rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()).toString());
        assertEquals("预警处理工作台", ui("$form", "title"));
        assertTrue(run("select billlistap 0", "do quick_process").contains("open scmdi_wwb_detail"));
        // The slide-out learns which result to show from the page cache: the result form key plus
        // the bill id.
        assertEquals("scmdi_warnresult_invqty/1001", runner.current().getPageCache().get("warningResultFormKey") + "/" + runner.current().getPageCache().get("billId"));
        // With no row selected the tip asks for one (find 12).
        assertTrue(run("do close", "select billlistap -1", "do processlog").contains("tip: 请选择一行数据查看处理日志。"));
        // Checking 1001 before any processing gives the no-log tip; completing the operation on
        // the next line writes a log, so processlog then opens a form bound to 1001.
        assertTrue(run("listselect 1001", "do processlog").contains("tip: 所选数据没有处理日志。"));
        run("do completed_op", "do processlog");
        assertEquals(1001L, value("warnresult"));
        // The clicked row opens and stays the only one selected, though another row was checked (find 22).
        run("do close", "select billlistap 0", "listselect 1002", "do quick_process");
        // The clicked row 0 decides what opens, even though 1002 was checked.
        assertEquals("scmdi_warnresult_invqty/1001", runner.current().getPageCache().get("warningResultFormKey") + "/" + runner.current().getPageCache().get("billId"));
        run("do close");
        // After closing, the list's selection is reduced to 1001 alone.
        assertEquals("[1001]", Arrays.toString(((ListView) runner.current()).<BillList>getControl("billlistap").getSelectedRows().getPrimaryKeyValues()));
    }

    @Test
    void SO4_theDetailShowsTheResultItsDimensionsAndSchemes() {
        openDetail(0);
        // Joins four fields so a single assert covers the number, scheme name, status text and
        // threshold text.
        assertEquals("R1001/库存不足/未处理/可用数量 < 5", value("warning_number") + "/" + ui("warning_scheme_name", "text") + "/"
                + ui("process_status", "text") + "/" + ui("threshold_text", "text"));
        assertEquals("[dimensionflex, org_flex, org_title=库存组织, org_text=华东仓, materielid_flex, materielid_title=物料, materielid_text=螺钉]",
                built("dimensionmoduleflex").toString());
        List<String> schemes = built("solution_scheme_flex");
        assertTrue(schemes.contains("scheme_flex0=复核方案") && schemes.contains("scheme_flex1=补货方案"), schemes.toString());
        // The same operation in two schemes gets two keys (fault 3); one with no specific operation is left out (fault 2).
        assertEquals(4, schemes.stream().filter(key -> key.matches("\\d\\d(new|query).*")).distinct().count(), schemes.toString());
        assertTrue(schemes.contains("01queryim_purinbill=查询采购入库单") && schemes.contains("10queryim_purinbill=查询采购入库单"));
        // A warning object with no metric mapping and a scheme with no solution still show (fault 1).
        run("do close", "open list:scmdi_warnresult_invqty", "listselect 1003", "do quick_process");
        assertEquals("[dimensionflex]", built("dimensionmoduleflex").toString());
        assertEquals("[solution_parent_flex]", built("solution_scheme_flex").toString());
        assertEquals("已处理", ui("process_status", "text"));
    }

    @Test
    void SO5_theCallBackShowsRecordedAndLatestMetrics() {
        openDetail(0);
        // Metric controls are built only by the asynchronous callback, so before the tick the
        // container has no controls at all.
        assertNull(ui("metricmoduleflex", "controls"));
        run("tick asyncBuildWarningResult");
        // The text shows the recorded value and the latest value, separated by " / ": 3 recorded,
        // 12.5 latest.
        assertEquals("[metricflex, avbbaseqty_flex, avbbaseqty_title=可用数量, avbbaseqty_text=3 / 12.5]", built("metricmoduleflex").toString());
        // A latest row with no value for the decimal metric shows "-" (find 28).
        data("{qing_model: [{id: 'm_invqty', name: '库存数量', rows: [{org: 1, material: 10, qty: null}]}]}");
        // The detail must be reopened and ticked again so the callback reads the replaced model
        // rows.
        run("do close", "select billlistap 0", "do quick_process", "tick asyncBuildWarningResult");
        assertEquals("[metricflex, avbbaseqty_flex, avbbaseqty_title=可用数量, avbbaseqty_text=3 / -]", built("metricmoduleflex").toString());
    }

    @Test
    void SO6_anOperationLabelOpensItsBillOrList() {
        openDetail(0);
        // A label key names its operation: a "new" key opens the bill and hides the slide-out,
        // while a "query" key, clicked next, opens that bill's list.
        String shown = run("click 11newpm_purorderbill");
        assertTrue(shown.contains("open pm_purorderbill") && shown.contains("client showSlideBill {\"formId\":\"scmdi_wwb_detail\",\"show\":false}"), shown);
        run("do close", "click 01queryim_purinbill");
        assertEquals("im_purinbill", ((ListView) runner.current()).entity());
    }

    @Test
    void SO7_theDetailButtonsProcessAndReprocess() {
        openDetail(0);
        assertTrue(run("do process_completed").contains("success: 处理完成成功。"));
        // Processing sets status 1 and records user 1 as processor.
        assertEquals("1/1", result(1001).getString("processingstatus") + "/" + result(1001).getDynamicObject("processor").getPkValue());
        assertEquals("已处理", ui("process_status", "text"));
        // The form's processing time must equal the stored one, so the form is refreshed from the
        // save.
        assertEquals(result(1001).get("processingtime"), value("processingtime"));
        // A second process call is refused with the already-processed message.
        assertTrue(run("do process_completed").contains("  数据已为已处理。"));
        run("do reprocess");
        assertEquals("0", result(1001).getString("processingstatus"));
        assertNull(result(1001).get("processor"));
        // Reprocessing resets status to 0, clears the processor and hides its own button.
        assertEquals(false, ui("reprocess", "visible"));
    }

    @Test
    void SO8_theNoiseTipListsOneRowPerSuppression() {
        openDetail(0);
        // Opens the noise tip; its grid has a createtime column plus one column for each metric
        // found in the logs.
        run("click duplicated_count");
        assertEquals("[createtime/创建时间, avbbaseqty/可用数量]", ui("entryentity", "columns").toString());
        List<String> rows = new ArrayList<>();
        runner.current().getModel().getEntryEntity("entryentity").forEach(row -> rows.add(row.getString("createtime") + " " + row.getString("avbbaseqty")));
        // Rows are listed newest log first: the 12-02 log comes before the 12-01 log.
        assertEquals("[2024-12-02 20:00:00 3.2, 2024-12-01 20:00:00 4.5]", rows.toString());
        // A result whose logs hold no metric rows offers no tip (fault 9).
        assertFalse(run("do close", "do close", "select billlistap 1", "do quick_process", "click duplicated_count").contains("open scmdi_wwb_noise_tip"));
        // An older log's metric missing from the newest log gets its column too (find 27); no log leaves the grid empty (find 13).
        data("{scmdi_warn_ridding_log: [{id: 504, rdiding_data: 1001, rdiding_data_table: 'scmdi_warnresult_invqty', createtime: '2024-11-30 20:00:00',"
                + " entryentity: [{field_key: 'lockbaseqty', field_name: '锁定数量', field_value: '1.50', field_class_type: 'java.math.BigDecimal', metric_field_type: 'METRIC'}]}]}");
        // Reopening the slide-out is needed so the tip reads the added log 504.
        run("do close", "select billlistap 0", "do quick_process", "click duplicated_count");
        assertEquals("[createtime/创建时间, avbbaseqty/可用数量, lockbaseqty/锁定数量]", ui("entryentity", "columns").toString());
        // Row 2 is the oldest log, and its stored '1.50' is shown as 1.5.
        assertEquals("1.5", runner.current().getModel().getEntryEntity("entryentity").get(2).getString("lockbaseqty"));
        run("open scmdi_wwb_noise_tip");
        // Opened directly with no result to read, the tip keeps only the createtime column and no
        // rows.
        assertEquals("[createtime/创建时间]/0", ui("entryentity", "columns") + "/" + runner.current().getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void WX5_theResultCardSortsOpensTheSlideOutAndRefreshes() {
        // The card's list starts in the order 1002, 1001, 1003.
        run("open scmdi_warn_result_info_card", "click warn_handle");
        assertEquals("[1002, 1001, 1003]", ids());
        // Row 1 is 1001 here; opened from the card, the slide-out uses the template form key
        // rather than the invqty key seen in SO3.
        run("select billlistap 1", "do quick_process");
        assertEquals("scmdi_warnresult_template/1001", runner.current().getPageCache().get("warningResultFormKey") + "/" + runner.current().getPageCache().get("billId"));
        assertEquals("螺钉库存不足", value("warning_title"));
        run("do close", "do completed_op");
        // After the completion step the card reloads, and 1001 moves to the end of the list.
        assertEquals("[1003, 1002, 1001]", ids());
    }

    @SuppressWarnings("unchecked")
    private String ids() {
        List<Object> ids = new ArrayList<>();
        ((List<Map<String, Object>>) ui("billlistap", "rows")).forEach(row -> ids.add(row.get("id")));
        return ids.toString();
    }
}
