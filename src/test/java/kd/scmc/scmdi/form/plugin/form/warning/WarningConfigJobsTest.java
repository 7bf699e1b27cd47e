/*
 * Exercises warning scheme configuration: the monitor plan's description and cron, the notify
 * channels, locking of preset schemes and clearing of switched-off sections, resetting of
 * dependent settings, filtered pickers, the rule and notify-text dialogs, audit scheduling,
 * upgrade rows and the noise-reduction rule forms. Before each test, seed loads warning.json. The
 * rows and offered helpers read from whatever form the runner currently shows, so they only mean
 * something right after the command that opened the intended form or picker.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;
import standin.ListView;

class WarningConfigJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        dataFile("warning.json");
    }

    private DynamicObjectCollection rows(String entry) {
        // Returns the live entry rows of the current form's model, so a later command can change
        // what an earlier call returned.
        return runner.current().getModel().getEntryEntity(entry);
    }

    private List<DynamicObject> offered() {
        // Casts the current form to a list view, so it only works while a picker or list is on
        // top.
        return ((ListView) runner.current()).rows();
    }

    @Test
    void WC1_theMonitorPlanGivesItsDescriptionAndCron() {
        // 30600 seconds is 8.5 hours, that is 08:30; the day list is wrapped in commas at both
        // ends.
        run("open scmdi_early_warning", "set monitor_slot WEEK", "set monitor_day ,MONDAY,FRIDAY,", "set monitor_time 30600");
        assertTrue(((String) value("monitor_description")).endsWith("止，每周【周一,周五】08:30开始执行预警监控。"), (String) value("monitor_description"));
        // The six cron fields are second, minute, hour, day of month, month and weekday; a weekly
        // plan puts ? in day of month and the chosen days in weekday.
        assertEquals("0 30 8 ? * MON,FRI", value("monitor_cron"));
        run("set monitor_slot MONTH", "set monitor_day ,1,15,");
        // A monthly plan swaps these: the days go into day of month and weekday becomes ?.
        assertEquals("0 30 8 1,15 * ?", value("monitor_cron"));
        run("set monitor_slot DAY");
        // A daily plan keeps only the time, with * for day of month.
        assertEquals("0 30 8 * * ?", value("monitor_cron"));
    }

    @Test
    void WC2_notifyTypesAreTheMessageCentreAndTheEnabledChannels() {
        run("open scmdi_early_warning");
        // The message centre is always listed; email appears as the only channel enabled in the
        // seed data.
        assertEquals("[message_center/消息中心, email/邮件]", ui("monitor_notify_types", "items").toString());
    }

    @Test
    void WC3_presetSchemesAreLockedAndSectionsSwitchedOffAreHiddenAndCleared() {
        // Scheme 24 is a preset, so its object field is disabled and save is hidden.
        run("open scmdi_early_warning 24");
        assertEquals(false, ui("warning_object", "enable"));
        assertEquals(false, ui("bar_save", "visible"));
        // Switching a section off must hide it and drop what was entered: the upgrade rows and the
        // chosen noise rule.
        run("open scmdi_early_warning", "set upgrade_enabled true", "do new_upgrade_entry", "set enable_warning_ridding true",
                "set warning_ridding 31", "set upgrade_enabled false", "set enable_warning_ridding false");
        assertEquals(false, ui("upgrade_panel", "visible"));
        assertEquals(0, rows("upgrade_entry").size());
        assertNull(value("warning_ridding"));
        assertEquals(false, ui("warning_ridding", "visible"));
    }

    @Test
    void WC4_aNewWarningObjectClearsTheDependentSettings() {
        // Changing the warning object after rules and solutions exist empties them and clears the
        // result object, with a tip listing what was cleared.
        String shown = run("open scmdi_early_warning", "set warning_object scmdi_metric_invqty", "do new_rule_button",
                "set warning_result_persist scmdi_warnresult_invqty", "do add_entry", "set warning_object sm_salorder");
        assertTrue(shown.contains("tip: 以下信息已经清空，请重新配置："), shown);
        assertEquals(0, rows("rule_entry").size());
        assertEquals(0, rows("solution_entryentity").size());
        assertNull(value("warning_result_persist"));
    }

    @Test
    void WC5_pickersOfferOnlyWhatTheCodeAllows() {
        // The noise-rule picker refuses to open until a warning object is set.
        assertTrue(run("open scmdi_early_warning", "click warning_ridding").contains("error: 请先填写预警对象。"));
        run("click warning_object");
        assertEquals("scmdi_metric_invqty", offered().get(0).getString("number"));
        assertEquals(1, offered().size());
        // After the object is chosen, the noise-rule picker offers only rule 31.
        run("listselect scmdi_metric_invqty", "return", "click warning_ridding");
        assertEquals(31L, offered().get(0).getPkValue());
        assertEquals(1, offered().size());
        // With 71 set on row 0, the picker for the new row offers only 72, so a solution cannot be
        // chosen twice.
        run("do close", "do add_entry", "set solution_scheme 71 0", "do add_entry", "click solution_scheme");
        assertEquals(72L, offered().get(0).getPkValue());
        assertEquals(1, offered().size());
        // The list form filters its result-object picker in the same way as the form does.
        run("open list:scmdi_early_warning", "click warning_result_persist.number");
        assertEquals("scmdi_warnresult_invqty", offered().get(0).getString("number"));
        assertEquals(1, offered().size());
    }

    @Test
    void WC6_aRuleConditionIsEditedInItsDialog() {
        String shown = run("open scmdi_early_warning", "set warning_object scmdi_metric_invqty", "do new_rule_button", "click filter_condition");
        assertTrue(shown.contains("open scmdi_warning_rule_edit"), shown);
        run("set filtergridap {\"filterRow\":[{\"fieldName\":\"baseqty\",\"compareType\":\"<\",\"value\":\"5\"}]}", "click btnok");
        // The dialog returns the readable condition for display, and the next line checks that the
        // filter JSON is stored in the tag field.
        assertEquals("基本数量 < 5", rows("rule_entry").get(0).getString("filter_condition"));
        assertTrue(rows("rule_entry").get(0).getString("filter_condition_json_tag").contains("\"fieldName\":\"baseqty\""));
    }

    @Test
    void WC7_titleAndContentAreEditedWithTheVariableTree() {
        // Choosing a tree node inserts its variable expression, padded with spaces, into the title
        // or text.
        run("open scmdi_early_warning", "set warning_object scmdi_metric_invqty", "do new_rule_button", "click monitor_notify_title",
                "select tree_view 方案编码", "click btn_ok", "click monitor_notify_text", "select tree_view name", "click btn_ok");
        DynamicObject rule = rows("rule_entry").get(0);
        assertEquals(" ${#cfg['number']} ", rule.getString("monitor_notify_title"));
        assertEquals(" ${#runtime?.get('org')?.get('name')} ", rule.getString("monitor_notify_text"));
        // The content tag mirrors the text, so both stay in step.
        assertEquals(rule.getString("monitor_notify_text"), rule.getString("monitor_notify_content_tag"));
    }

    @Test
    void WC8_batchFillCopiesTheContentDownTheRules() {
        // Batch fill copies row 0's text into the two new rows.
        run("open scmdi_early_warning", "set warning_object scmdi_metric_invqty", "do new_rule_button", "click monitor_notify_text",
                "select tree_view 基本数量", "click btn_ok", "do new_rule_button", "do new_rule_button",
                "select rule_entry 0 monitor_notify_text", "do batchfillentry");
        for (DynamicObject rule : rows("rule_entry")) {
            assertEquals(" ${#runtime?.get('baseqty')} ", rule.getString("monitor_notify_text"));
            assertEquals(" ${#runtime?.get('baseqty')} ", rule.getString("monitor_notify_content_tag"));
        }
    }

    @Test
    void WC10_relatedResultsOpenTheResultListOfTheScheme() {
        // Scheme 24 has no result object, so the related query errors; scheme 25 opens its result
        // list in a new tab, passing its number W2.
        assertTrue(run("open scmdi_early_warning 24", "do related_query_warn_result").contains("error: 请先填写预警结果对象。"));
        String shown = run("open scmdi_early_warning 25", "do related_query_warn_result");
        assertTrue(shown.contains("(MainNewTabPage) {\"warningConfigIdParam\":\"W2\"}"), shown);
        assertEquals("scmdi_warnresult_template", ((ListView) runner.current()).entity());
    }

    @Test
    void WC12_auditSchedulesTheMonitorAndDisableRemovesIt() {
        // Audit creates a job and a schedule and stores both ids on the scheme.
        run("op scmdi_early_warning audit 25");
        DynamicObject scheme = stored("scmdi_early_warning", new QFilter("id", "=", 25L)).get(0);
        DynamicObject job = stored("sch_job").get(0);
        assertEquals(job.getString("id"), scheme.getString("monitor_job"));
        assertEquals("kd.scmc.scmdi.form.task.MonitorTask", job.getString("taskclassname"));
        assertEquals(scheme.getString("monitor_plan"), stored("sch_schedule").get(0).getString("id"));
        // Running the job produces two stored results.
        run("runjob " + job.getString("id"));
        assertEquals(2, stored("scmdi_warnresult_invqty").size());
        // Disabling removes both the job and the schedule.
        run("op scmdi_early_warning disable 25");
        assertEquals(0, stored("sch_job").size());
        assertEquals(0, stored("sch_schedule").size());
    }

    @Test
    void WC12_aBatchAuditGoesOnPastADisabledSchemeAndARuleWithoutCondition() {
        // Scheme 26 is disabled, and scheme 27 has one rule without a condition and one with a
        // condition.
        data("{scmdi_early_warning: [{id: 26, status: 'B', enable: '0'}, {id: 27, status: 'B', enable: '1', warning_object: 'scmdi_metric_invqty',"
                + " monitor_date_range_start: '2026-01-01', monitor_date_range_end: '2099-12-31', monitor_cron: '0 0 3 * * ?', rule_entry: ["
                + "{warninglevel: '1'}, {warninglevel: '2', filter_condition_json_tag: '{\"filterRow\":[{\"fieldName\":\"baseqty\",\"compareType\":\"<\",\"value\":\"5\"}]}'}]}]}");
        // The batch still schedules 27: one job is created, and it is linked to 27.
        run("op scmdi_early_warning audit 26,27");
        assertEquals(1, stored("sch_job").size());
        DynamicObject scheme = stored("scmdi_early_warning", new QFilter("id", "=", 27L)).get(0);
        assertEquals(stored("sch_job").get(0).getString("id"), scheme.getString("monitor_job"));
        // The rule with a condition gets its readable text filled in during audit.
        assertEquals("基本数量 < 5", scheme.getDynamicObjectCollection("rule_entry").get(1).getString("filter_condition_read_tag"));
    }

    @Test
    void WC15_upgradeRowsKeepTheValueTheirFieldsInputFormReturns() {
        // The duration dialog returns the value shown in the row and its JSON options.
        String shown = run("open scmdi_early_warning", "set upgrade_enabled true", "do new_upgrade_entry",
                "set field_select warning_duration 0", "click value_select", "set duration 36", "set time_unit HOUR", "click btnok");
        assertTrue(shown.contains("open scmdi_upgrade_duration"), shown);
        DynamicObject row = rows("upgrade_entry").get(0);
        assertEquals("36.0小时", row.getString("value_select"));
        assertEquals("{\"duration\":36.0,\"time_unit\":\"HOUR\"}", row.getString("option_json_tag"));
        run("click value_select");
        // Reopening the dialog restores the stored duration and unit.
        assertEquals("36.0 HOUR", value("duration") + " " + value("time_unit"));
        run("set duration 5", "click btncancel");
        // Cancel leaves the row's value unchanged even though the duration was edited to 5.
        assertEquals("36.0小时", row.getString("value_select"));
        run("set field_select duplicated_count 0");
        // Switching the row's field clears the previous field's options.
        assertNull(rows("upgrade_entry").get(0).get("option_json_tag"));
        run("click value_select", "set ridding_count 4", "click btnok");
        // A count field stores its plain number as the value.
        assertEquals("4", rows("upgrade_entry").get(0).getString("value_select"));
    }

    @Test
    void RD1_theRiddingRuleOffersTemplateObjectsAndRebuildsItsRows() {
        run("open scmdi_warning_ridding", "click warning_object");
        assertEquals(1, offered().size());
        run("listselect scmdi_metric_invqty", "return");
        // Choosing the object rebuilds the condition rows in the fixed order org, yjfa, clzt,
        // yjjb.
        assertEquals("[org, yjfa, clzt, yjjb]", rows("ridding_rule_entry").stream().map(r -> r.getString("condition_object"))
                .collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    void RD2_theRiddingListFiltersItsObjectPicker() {
        run("open list:scmdi_warning_ridding", "click warning_object.name");
        // The noise-rule list's object picker is filtered the same way as the form's.
        assertEquals(1, offered().size());
        assertEquals("scmdi_metric_invqty", offered().get(0).getString("number"));
    }
}
