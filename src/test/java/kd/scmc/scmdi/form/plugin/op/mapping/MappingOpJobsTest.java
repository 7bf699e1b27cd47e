/*
 * Checks that disabling a metric mapping records user 1 as disabler along with a date, and that
 * enabling clears both fields.
 */
package kd.scmc.scmdi.form.plugin.op.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;

class MappingOpJobsTest extends JobTest {

    private DynamicObject mapping() {
        // Reads mapping 51 from storage again, so each assert sees the latest saved state.
        return stored("scmdi_metrics_mapping", new QFilter("id", "=", 51L)).get(0);
    }

    @Test
    void MM15_disableRecordsDisablerAndDateAndEnableClearsThem() {
        // The seed includes user 1, taken as the disabler, and a form meta row e, which the
        // mapping's biz_entity refers to.
        data("{bos_user: [{id: 1, name: 'admin'}], bos_formmeta: [{id: 'e', number: 'e'}],"
                + " scmdi_metrics_mapping: [{id: 51, enable: '1', biz_entity: 'e', metric_entity_identity: 'm'}]}");
        run("op scmdi_metrics_mapping disable 51");
        assertEquals(1L, mapping().getDynamicObject("disabler").getPkValue());
        assertNotNull(mapping().getDate("disabledate"));
        run("op scmdi_metrics_mapping enable 51");
        assertNull(mapping().get("disabler"));
        assertNull(mapping().get("disabledate"));
    }
}
