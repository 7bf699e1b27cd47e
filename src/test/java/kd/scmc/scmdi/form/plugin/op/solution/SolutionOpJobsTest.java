/*
 * Checks disable, enable and save on warning operations and solutions, then process and reprocess
 * on results. For process and reprocess, the states and logs helpers flatten stored results and
 * their process logs into strings, so one assert covers every record. The expected log strings
 * list the entries in stored order, so their order is part of each check.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
            // Seed ids: 61 for the operation, 71 for the solution.
            String pk = entity.endsWith("operation") ? "61" : "71";
            run("op " + entity + " disable " + pk);
            DynamicObject record = stored(entity).get(0);
            // Disabling records user 1 as disabler.
            assertEquals(1L, record.getDynamicObject("disabler").getPkValue());
            run("op " + entity + " enable " + pk, "op " + entity + " save " + pk);
            record = stored(entity).get(0);
            assertNull(record.get("disabledate"));
            // Enable clears the disable date, and the save after it leaves status C.
            assertEquals("C", record.getString("status"));
        }
    }

    private String states(String field) {
        StringBuilder states = new StringBuilder();
        // Builds space-separated id=value pairs for all results; the field may be a path such as
        // processor.id.
        stored("scmdi_warnresult_invqty").forEach(result -> states.append(result.getPkValue()).append('=').append(result.get(field)).append(' '));
        return states.toString().trim();
    }

    private String logs() {
        StringBuilder logs = new StringBuilder();
        stored("scmdi_warning_process_log").forEach(log -> log.getDynamicObjectCollection("entryentity")
                .forEach(row -> logs.append(log.get("warnresult")).append(':').append(row.get("operateway")).append(row.get("processway")).append(' ')));
        return logs.toString().trim();
    }

    @Test
    void SO9_processMarksTheResultAndTheLinkedOnesAndLogsThem() {
        run("data examples/workbench.json", "op scmdi_warnresult_invqty process 1002");
        // After processing 1002, all three results show status 1, but only 1001 and 1002 get log
        // entries.
        assertEquals("1001=1 1002=1 1003=1", states("processingstatus"));
        // Index 1 is the second stored result, 1002 in the seed data.
        assertEquals(1L, stored("scmdi_warnresult_invqty").get(1).getDynamicObject("processor").getPkValue());
        assertEquals("1001:02 1002:02", logs());
        // Processing 1003 again reports that it is already processed.
        assertTrue(run("op scmdi_warnresult_invqty process 1003").contains("数据已为已处理。"));
    }

    @Test
    void SO10_reprocessReversesIt() {
        run("data examples/workbench.json", "op scmdi_warnresult_invqty process 1001", "op scmdi_warnresult_invqty reprocess 1001");
        // Reprocessing 1001 reverts 1001 and 1002; 1003 keeps status 1, way 2 and processor 1.
        assertEquals("1001=0 1002=0 1003=1", states("processingstatus"));
        assertEquals("1001=0 1002=0 1003=2", states("processingway"));
        assertEquals("1001=null 1002=null 1003=1", states("processor.id"));
        // Each of 1001 and 1002 has a process entry 02 followed by a reprocess entry 10, with
        // 1002's log stored first.
        assertEquals("1002:02 1002:10 1001:02 1001:10", logs());
        assertTrue(run("op scmdi_warnresult_invqty reprocess 1001").contains("数据已为未处理。"));
    }
}
