package kd.scmc.scmdi.form.plugin.op.solution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;

class SolutionOpJobsTest extends JobTest {

    @Test
    void SO2_operationsAndSchemesAreDisabledEnabledAndSavedAudited() {
        data("{bos_user: [{id: 1, name: 'admin'}], scmdi_warning_operation: [{id: 61, status: 'A'}],"
                + " scmdi_warning_solution: [{id: 71, status: 'A'}]}");
        for (String entity : new String[]{"scmdi_warning_operation", "scmdi_warning_solution"}) {
            String pk = entity.endsWith("operation") ? "61" : "71";
            run("op " + entity + " disable " + pk);
            DynamicObject record = stored(entity).get(0);
            assertEquals(1L, record.getDynamicObject("disabler").getPkValue());
            run("op " + entity + " enable " + pk, "op " + entity + " save " + pk);
            record = stored(entity).get(0);
            assertNull(record.get("disabledate"));
            assertEquals("C", record.getString("status"));
        }
    }
}
