/*
 * Tests the early-warning scheme's save and unaudit operations end to end. Each test hands
 * data(...) the records of several entities as JSON-like text, then drives an operation with a
 * command of the form "op <entity> <operation> <ids>" through run(...) and checks the text that
 * comes back. The unaudit test also reads each scheme's status back through stored(...).
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;

class WarningOpJobsTest extends JobTest {

    @Test
    void WC11_saveRefusesDuplicateLevelsUpgradeWithoutRulesAndTypeWithoutReceivers() {
        // Records 21 to 24 each break one save rule: 21 has two rule rows at level '1', 22 enables
        // upgrade with no upgrade_entry rows, 23 has a notify type but no receivers, and 24 has
        // receivers but no type. Record 25 fills all of these and must save.
        data("{bos_user: [{id: 1, name: 'admin'}], scmdi_early_warning: ["
                + "{id: 21, rule_entry: [{warninglevel: '1'}, {warninglevel: '1'}]},"
                + "{id: 22, upgrade_enabled: true},"
                + "{id: 23, upgrade_notify_type: ',message_center,'},"
                + "{id: 24, upgrade_notify_user: [1]},"
                + "{id: 25, upgrade_enabled: true, upgrade_entry: [{field_select: 'duplicated_count'}], rule_entry: [{warninglevel: '1'},"
                + " {warninglevel: '2'}], upgrade_notify_type: ',message_center,', upgrade_notify_user: [1]}]}");
        assertTrue(run("op scmdi_early_warning save 21").contains("同一预警级别，只能配置一条预警规则，请检查预警规则配置。"));
        assertTrue(run("op scmdi_early_warning save 22").contains("请填写升级配置中的规则。"));
        assertTrue(run("op scmdi_early_warning save 23").contains("通知方式和接收人必须同时填写。"));
        assertTrue(run("op scmdi_early_warning save 24").contains("通知方式和接收人必须同时填写。"));
        assertTrue(run("op scmdi_early_warning save 25").contains("op save: ok"));
        // Saving several ids in one call must report the message of each refused record in the
        // same output, so both 21's and 23's messages are expected here.
        String shown = run("op scmdi_early_warning save 25,21,23");
        assertTrue(shown.contains("同一预警级别，只能配置一条预警规则") && shown.contains("通知方式和接收人必须同时填写。"), shown);
    }

    @Test
    void WC13_unauditIsRefusedPerSchemeWhileItHasUnprocessedResults() {
        // Both schemes name scmdi_warnresult_invqty, which bos_formmeta lists, as their result
        // entity, and each result row points back to its scheme through warning_config.
        data("{bos_formmeta: [{id: 'scmdi_warnresult_invqty', number: 'scmdi_warnresult_invqty'}],"
                + " scmdi_early_warning: [{id: 24, status: 'C', warning_result_persist: 'scmdi_warnresult_invqty'},"
                + " {id: 25, status: 'C', warning_result_persist: 'scmdi_warnresult_invqty'}],"
                + " scmdi_warnresult_invqty: [{id: 41, warning_config: 24, processingstatus: '0'}, {id: 42, warning_config: 25, processingstatus: '1'}]}");
        // Scheme 24's result 41 has processingstatus '0', and scheme 25's only result has '1'. So
        // 24 must be refused and stay 'C', while 25, in the same call, must still go to 'A'.
        String shown = run("op scmdi_early_warning unaudit 25,24");
        assertTrue(shown.contains("当前方案存在未处理的预警信息"), shown);
        assertEquals("A", stored("scmdi_early_warning", new QFilter("id", "=", 25L)).get(0).getString("status"));
        assertEquals("C", stored("scmdi_early_warning", new QFilter("id", "=", 24L)).get(0).getString("status"));
    }
}
