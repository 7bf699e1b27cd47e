/*
 * Drives the warning monitor through the runner against scheme 25, seeded from warning.json, then
 * checks the stored run record, the warning results per row, the ridding and process logs and the
 * printed messages. Each test first reshapes the stored scheme, either through scheme() or by
 * loading, editing and saving it directly. It then issues RUN, a form command or the upgrade task.
 * Indices into results() follow the order in which the store returns the result rows.
 */
package kd.scmc.scmdi.form.common.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.form.common.helper.WarningResultHandler;
import kd.scmc.scmdi.form.JobTest;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;
import standin.Store;

class WarningRunJobsTest extends JobTest {

    /**
     * Runs the monitor task for scheme 25; the :Long suffix passes the key as a Long, matching the
     * 25L the helpers load.
     */
    private static final String RUN = "task kd.scmc.scmdi.form.task.MonitorTask monitor_pk_value=25:Long";

    @BeforeEach
    void seed() {
        // Every test starts by seeding the store from warning.json, which holds scheme 25, its
        // rules and the rows it judges.
        dataFile("warning.json");
    }

    /** Changes fields of the stored scheme 25, as its form would. */
    private void scheme(String... keyValues) {
        // Arguments come in key, value pairs; an odd count fails on keyValues[i + 1] before
        // anything is saved.
        DynamicObject scheme = Store.get().load("scmdi_early_warning", 25L);
        for (int i = 0; i < keyValues.length; i += 2) {
            scheme.set(keyValues[i], keyValues[i + 1]);
        }
        Store.get().save(scheme);
    }

    /**
     * Every stored inventory-quantity warning result, of any scheme and any processing status,
     * with no filter.
     */
    private List<DynamicObject> results() {
        return stored("scmdi_warnresult_invqty");
    }

    /**
     * Renders each result as org:level, so org 100 at level '3' gives "100:3" and a whole run can
     * be checked with one string.
     */
    private List<String> levelsByOrg(List<DynamicObject> results) {
        return results.stream().map(r -> r.getLong("org") + ":" + r.getString("warninglevel")).collect(Collectors.toList());
    }

    /**
     * With rule row 1 limited to org 101, the run must judge three rows, warn on two (org 100 at
     * level 3, org 101 at level 1), drop none as duplicates and be recorded as AUTO.
     */
    @Test
    void WX1_aRunKeepsItsRecordAndAResultPerMatchedRowByTheFirstRuleInLevelOrder() {
        DynamicObject scheme = Store.get().load("scmdi_early_warning", 25L);
        DynamicObject orgRule = scheme.getDynamicObjectCollection("rule_entry").get(1);
        orgRule.set("filter_condition_formula_tag", "org = 101");
        orgRule.set("filter_condition_read_tag", "库存组织 = 华南仓");
        Store.get().save(scheme);
        String shown = run(RUN);
        // Two messages are expected: one to users 1 and 2 under the scheme's title, and one to
        // user 1 for W2.
        assertTrue(shown.contains("message to [1, 2]: 降噪方案") && shown.contains("message to [1]: W2"), shown);
        DynamicObject record = stored("scmdi_warning_record").get(0);
        assertEquals("3 2 0 AUTO", record.getLong("judge_data_count") + " " + record.getLong("warning_data_count") + " "
                + record.getLong("ridding_count") + " " + record.getString("exec_type"));
        assertEquals("[100:3, 101:1]", levelsByOrg(results()).toString());
        DynamicObject first = results().get(0);
        assertEquals("降噪方案 华东仓 org=100", first.getString("warning_title") + " " + first.getString("warning_content") + " "
                + first.getString("fingerprint_tag"));
        assertEquals("低", results().get(1).getString("warning_content"));
        // Each result keeps the read text of the condition that matched it, with the row's own
        // value filled in, such as 基本数量【3】 for org 100.
        assertEquals("基本数量【3】 < 5 库存组织【华南仓】 = 华南仓", first.getString("filter_condition_read_tag") + " "
                + results().get(1).getString("filter_condition_read_tag"));
        // The first result names two notified users and carries its metric fields as JSON under
        // fromMetric.
        assertEquals(2, first.getDynamicObjectCollection("notified_users").size());
        assertTrue(first.getString("dynamic_fields_tag").startsWith("{\"fromMetric\":[{"));
    }

    @Test
    void WX1_aRuleWithABlankFormulaMatchesEveryRow() {
        DynamicObject scheme = Store.get().load("scmdi_early_warning", 25L);
        // An empty formula is treated as no condition, so rule 0 now catches orgs 100, 101 and 102
        // alike at level 3.
        scheme.getDynamicObjectCollection("rule_entry").get(0).set("filter_condition_formula_tag", "");
        Store.get().save(scheme);
        run(RUN);
        assertEquals("[100:3, 101:3, 102:3]", levelsByOrg(results()).toString());
    }

    @Test
    void WX1_aTemplateOfOnePlaceholderWithNoValueGivesAnEmptyText() {
        DynamicObject scheme = Store.get().load("scmdi_early_warning", 25L);
        // The template reads materielid's name through safe navigation; with no such runtime value
        // the content becomes the empty string, while the matching is unchanged.
        scheme.getDynamicObjectCollection("rule_entry").get(0).set("monitor_notify_content_tag", "${#runtime?.get('materielid')?.get('name')}");
        Store.get().save(scheme);
        run(RUN);
        assertEquals("[100:3, 101:1]", levelsByOrg(results()).toString());
        assertEquals("", results().get(0).getString("warning_content"));
    }

    @Test
    void WC9_testRuleRunsAnAuditedSchemeOnceAndRefusesAnUnauditedOne() {
        // test_rule on the audited scheme runs it once by hand: three rows, two warnings, none
        // deduplicated, recorded as MANUAL.
        String shown = run("open scmdi_early_warning 25", "do test_rule");
        assertTrue(shown.contains("tip: 执行完成，共3条数据，触发2条预警，其中去重的预警0条。"), shown);
        assertEquals("MANUAL", stored("scmdi_warning_record").get(0).getString("exec_type"));
        // Status A leaves the scheme unaudited; the second attempt only shows a refusal, so the
        // record count stays at one.
        scheme("status", "A");
        shown = run("open scmdi_early_warning 25", "do test_rule");
        assertTrue(shown.contains("tip: 方案未审核，不允许执行预警方案。"), shown);
        assertEquals(1, stored("scmdi_warning_record").size());
    }

    @Test
    void WX2_aRepeatedWarningIsCountedOnTheNewestDuplicateAndLoggedInsteadOfSavedAgain() {
        // Two runs without ridding save two results each; ridding is switched on only before the
        // third run.
        run(RUN, RUN);
        scheme("enable_warning_ridding", "1");
        run(RUN);
        // The third run saves nothing new: the total stays at 4, the newest duplicate (index 2,
        // from the second run) has its duplicated_count raised to 1, and one run record shows 2
        // ridden warnings.
        assertEquals(4, results().size());
        assertEquals("0 1", results().get(0).getInt("duplicated_count") + " " + results().get(2).getInt("duplicated_count"));
        assertEquals(1, stored("scmdi_warning_record", new QFilter("ridding_count", "=", 2L)).size());
        // The ridding log points at that counted result and lists the field keys org and baseqty.
        DynamicObject log = stored("scmdi_warn_ridding_log").get(0);
        assertEquals(results().get(2).getPkValue(), log.getLong("rdiding_data"));
        assertEquals("[org, baseqty]", log.getDynamicObjectCollection("entryentity").stream().map(r -> r.getString("field_key"))
                .collect(Collectors.toList()).toString());
    }

    @Test
    void WX3_openWarningsNotHitAgainAreCancelledAndLogged() {
        run(RUN);
        // The new model rows keep org 100 at quantity 3 but lift org 101 to 20, so org 101's open
        // warning is not hit on the next run.
        data("{qing_model: [{id: 'm1', name: '库存模型', fields: [{field_name: 'org_id', alias: '组织', field_type: 'dimension'},"
                + " {field_name: 'qty', alias: '数量', field_type: 'metric'}], rows: [{org_id: 100, qty: 3.0}, {org_id: 101, qty: 20.0}]}]}");
        run(RUN);
        DynamicObject cancelled = results().get(1);
        // The missed warning ends with processing status and way 1 and a process log whose entry
        // has operate way 2; org 100's result stays open at 0.
        assertEquals("101 1 1", cancelled.getLong("org") + " " + cancelled.getString("processingstatus") + " " + cancelled.getString("processingway"));
        DynamicObject log = stored("scmdi_warning_process_log").get(0);
        assertEquals(cancelled.getPkValue(), log.getLong("warnresult"));
        assertEquals("2", log.getDynamicObjectCollection("entryentity").get(0).getString("operateway"));
        assertEquals("0", results().get(0).getString("processingstatus"));
    }

    @Test
    void WX3_aPassOfAnotherSchemeOnTheSameEntityLeavesThisSchemesFreshMarks() {
        // scheme 26 shares the result entity; its pass has just re-marked its open result 950 when scheme 25 runs
        data("{scmdi_early_warning: [{id: 26, number: 'W3', status: 'C', enable: '1', warning_object: 'scmdi_metric_invqty',"
                + " warning_result_persist: 'scmdi_warnresult_invqty', enable_auto_cancel: true}],"
                + " scmdi_warnresult_invqty: [{id: 950, warning_config: 26, warninglevel: '1', processingstatus: '0', processingway: '0', ismark: true, org: 100}]}");
        run(RUN);
        // Scheme 26's auto-cancel then runs on its own; result 950 carries ismark true, and it
        // must still be open afterwards, with status and way both 0.
        WarnConfig other = (WarnConfig) DynamicDataMapper.convert(Store.get().load("scmdi_early_warning", 26L), WarnConfig.class);
        new WarningResultHandler(other).autoCancelResult();
        DynamicObject kept = stored("scmdi_warnresult_invqty", new QFilter("id", "=", 950L)).get(0);
        assertEquals("0 0", kept.getString("processingstatus") + " " + kept.getString("processingway"));
    }

    @Test
    void WX4_theUpgradeTaskRaisesOnlyResultsWhoseUpgradeRowsHold() {
        // Result 901 has a duplicate count of 1 and no creation time, 902 a count of 0 and today's
        // time; under the seeded upgrade rows only 901 may be raised.
        scheme("upgrade_enabled", "1");
        data("{scmdi_warnresult_invqty: [{id: 901, warning_config: 25, warninglevel: '1', processingstatus: '0', upgrade_status: 'N',"
                + " duplicated_count: 1, warning_title: '低库存', org: 100, exec_type: 'AUTO'},"
                + " {id: 902, warning_config: 25, warninglevel: '1', processingstatus: '0', upgrade_status: 'N', duplicated_count: 0, org: 101, createtime: '@today'}]}");
        String shown = run("task kd.scmc.scmdi.form.task.UpgradeTask");
        assertTrue(shown.contains("message to [1]: 【预警升级】低库存"), shown);
        // The raise is a new result pointing back at 901 through orient_result_identity, at level
        // 2 with exec type UPGRADE and not itself upgraded, while 901 is flagged Y; that makes
        // three results in all.
        List<DynamicObject> upgraded = stored("scmdi_warnresult_invqty", new QFilter("orient_result_identity", "=", 901L));
        assertEquals("2 UPGRADE N", upgraded.get(0).getString("warninglevel") + " " + upgraded.get(0).getString("exec_type") + " "
                + upgraded.get(0).getString("upgrade_status"));
        assertEquals("Y", stored("scmdi_warnresult_invqty", new QFilter("id", "=", 901L)).get(0).getString("upgrade_status"));
        assertEquals("N", stored("scmdi_warnresult_invqty", new QFilter("id", "=", 902L)).get(0).getString("upgrade_status"));
        assertEquals(3, results().size());
        // Clears the seeded upgrade rows, then gives the reloaded scheme one new row: warning
        // duration greater than 2 days.
        scheme("upgrade_entry", null);
        DynamicObject scheme = Store.get().load("scmdi_early_warning", 25L);
        DynamicObject row = scheme.getDynamicObjectCollection("upgrade_entry").addNew();
        row.set("field_select", "warning_duration");
        row.set("comparator", "greaterThan");
        row.set("option_json_tag", "{\"duration\":2.0,\"time_unit\":\"DAY\"}");
        Store.get().save(scheme);
        // Results from these runs are created now, so under the two-day rule only 903, created
        // three days ago, turns Y among ids above 902.
        run(RUN, RUN);
        data("{scmdi_warnresult_invqty: [{id: 903, warning_config: 25, warninglevel: '1', processingstatus: '0', upgrade_status: 'N', org: 100, createtime: '@today-3d'}]}");
        run("task kd.scmc.scmdi.form.task.UpgradeTask");
        assertEquals("[903]", stored("scmdi_warnresult_invqty", new QFilter("upgrade_status", "=", "Y"), new QFilter("id", ">", 902L)).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList()).toString());
    }
}
