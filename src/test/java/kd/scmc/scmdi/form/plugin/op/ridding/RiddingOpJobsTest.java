/*
 * Checks the noise rule operations: disable is refused for a rule that a scheme uses, and enable
 * accepts only one rule at a time. Seed data: rules 31 and 32 are enabled, 33 is disabled, and
 * scheme W4 uses 31.
 */
package kd.scmc.scmdi.form.plugin.op.ridding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;

class RiddingOpJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        data("{scmdi_warning_ridding: [{id: 31, enable: '1'}, {id: 32, enable: '1'}, {id: 33, enable: '0'}],"
                + " scmdi_early_warning: [{id: 24, number: 'W4', warning_ridding: 31}]}");
    }

    private String enable(long id) {
        return stored("scmdi_warning_ridding", new QFilter("id", "=", id)).get(0).getString("enable");
    }

    @Test
    void RD3_disableIsRefusedForARuleASchemeUses() {
        // In the batch, only 31 is refused; 32 is still disabled.
        String shown = run("op scmdi_warning_ridding disable 32,31");
        assertTrue(shown.contains("已有预警方案【W4】引用了此降噪规则，不能禁用。"), shown);
        assertEquals("1", enable(31));
        assertEquals("0", enable(32));
    }

    @Test
    void RD4_enableTakesOneRuleAtATime() {
        // A batch enable is refused as a whole, so 33 stays disabled until it is enabled alone.
        assertTrue(run("op scmdi_warning_ridding enable 32,33").contains("不支持批量启用，请重新选择数据。"));
        assertEquals("0", enable(33));
        run("op scmdi_warning_ridding enable 33");
        assertEquals("1", enable(33));
    }
}
