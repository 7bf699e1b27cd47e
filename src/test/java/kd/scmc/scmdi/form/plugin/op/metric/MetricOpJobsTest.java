/*
 * Checks the save and enable rules for metric definitions against their dimension rows. Seed data:
 * 11 is enabled with a BILL row and no object, 12 has no rows, 13 has a TEXT row, and 14 has a
 * BILL row with an object.
 */
package kd.scmc.scmdi.form.plugin.op.metric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;

class MetricOpJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        data("{scmdi_metric_def: ["
                + "{id: 11, number: 'M1', enable: '1', metric_dimension_entry: [{dimension_number: 'd', dimension_type: 'BILL'}]},"
                + "{id: 12, number: 'M2', enable: '0'},"
                + "{id: 13, number: 'M3', enable: '0', metric_dimension_entry: [{dimension_number: 'd', dimension_type: 'TEXT'}]},"
                + "{id: 14, number: 'M4', enable: '0', metric_dimension_entry: [{dimension_number: 'd', dimension_type: 'BILL', dimension_object: '采购订单'}]}]}");
    }

    private String enable(long id) {
        return stored("scmdi_metric_def", new QFilter("id", "=", id)).get(0).getString("enable");
    }

    @Test
    void MD4_anEnabledDefinitionWithoutACompleteRowIsNotSaved() {
        // Clearing row 0's name on enabled definition 11 blocks the save with a message, and the
        // stored name stays null.
        String shown = run("open scmdi_metric_def 11", "set dimension_name 单据 0", "do save");
        assertTrue(shown.contains("已启用的数据至少要保留一条维度信息。"), shown);
        assertEquals(null, stored("scmdi_metric_def", new QFilter("id", "=", 11L)).get(0)
                .getDynamicObjectCollection("metric_dimension_entry").get(0).getString("dimension_name"));
        // Disabled definition 12 saves even though it has no rows.
        shown = run("op scmdi_metric_def save 12");
        assertTrue(shown.contains("op save: ok"), shown);
    }

    @Test
    void MD5_eachIncompleteDefinitionGetsItsOwnErrorAndCompleteOnesAreEnabled() {
        String shown = run("op scmdi_metric_def enable 11,12,13,14");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one equals the
        // number of messages: two here.
        assertEquals(2, shown.split("至少维护一条维度信息的数据，才允许启用。", -1).length - 1, shown);
        assertEquals("0", enable(12));
        assertEquals("1", enable(13));
        assertEquals("1", enable(14));
    }
}
