/*
 * Checks the warning group form and operations: save-and-new keeps the parent, a plain save closes
 * the form, and preset groups are protected from save and delete. Seed stores group 1 as a preset
 * with status C and group 2 under it with status A.
 */
package kd.scmc.scmdi.form.plugin.op.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;
import standin.Host;

class GroupJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        data("{scmdi_warning_group: [{id: 1, number: 'G00', name: '全部', sys_preset: true, status: 'C'},"
                + " {id: 2, number: 'G01', name: '库存预警', parent: 1, status: 'A'}]}");
    }

    @Test
    void GR1_saveAndNewKeepsTheParentAndAPlainSaveCloses() {
        // Save-and-new stores G02, then opens a fresh form that keeps parent 2 but clears the
        // number.
        run("open scmdi_warning_group", "set parent 2", "set number G02", "do saveandnew");
        assertEquals(2L, ((DynamicObject) value("parent")).getPkValue());
        assertNull(value("number"));
        String shown = run("set number G03", "do save");
        assertTrue(shown.contains("close scmdi_warning_group"), shown);
        // After the plain save closes the form, no form remains current.
        assertNull(Host.current());
        // G02 and G03 are both stored under parent 2.
        assertEquals(2, stored("scmdi_warning_group", new QFilter("number", "in", new String[]{"G02", "G03"}), new QFilter("parent", "=", 2L)).size());
    }

    @Test
    void GR2_aPresetGroupIsNotSavedAndANormalOneIsStoredAudited() {
        // Saving the preset group is refused, and its stored name stays unchanged.
        String shown = run("open scmdi_warning_group 1", "set name 改名", "do save");
        assertTrue(shown.contains("系统预置的分组不可修改。"), shown);
        assertEquals("全部", stored("scmdi_warning_group", new QFilter("id", "=", 1L)).get(0).getString("name"));
        run("op scmdi_warning_group save 2");
        // The save operation stores a normal group with status C.
        assertEquals("C", stored("scmdi_warning_group", new QFilter("id", "=", 2L)).get(0).getString("status"));
    }

    @Test
    void GR3_aPresetGroupIsNotDeletedAndANormalOneIs() {
        // Deleting 1 and 2 together reports the preset error and leaves both groups stored;
        // deleting 2 on its own then succeeds.
        String shown = run("op scmdi_warning_group delete 1,2");
        assertTrue(shown.contains("系统预置的分组不可删除。"), shown);
        assertEquals(2, stored("scmdi_warning_group").size());
        run("op scmdi_warning_group delete 2");
        assertEquals(1, stored("scmdi_warning_group").size());
    }
}
