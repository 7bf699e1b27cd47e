/*
 * Covers the metric definition form's dimension entry and the list's import of metrics from a
 * model. Tests set a row's dimension type, then check whether its object cell is cleared and
 * editable. They also check which picker or dialog fills the object with a display name and a JSON
 * description. The last test imports one model field into the group chosen in the list's tree and
 * checks the stored metric and the log message.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.form.JobTest;
import standin.ListView;

class MetricDefinitionJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        // Only pm_purorderbill has BillFormModel, which MD2 relies on; m1's three fields are the
        // source for the import in MD6.
        data("{bos_user: [{id: 1, name: 'admin'}], scmdi_metric_group: [{id: 41, number: 'G1', name: '库存指标'}],"
                + " bos_entityobject: [{id: 'pm_purorderbill', name: '采购订单', modeltype: 'BillFormModel'},"
                + "  {id: 'bd_material', name: '物料', modeltype: 'BaseFormModel'}],"
                + " qing_model: [{id: 'm1', name: '库存模型', fields: [{field_name: 'org_id', alias: '组织', field_type: 'dimension'},"
                + "  {field_name: 'qty', alias: '数量', field_type: 'metric'}, {field_name: 'amount', alias: '金额', field_type: 'metric'}]}]}");
    }

    /**
     * Reads one dimension row of the current view; the index must be within the rows added by
     * newentry.
     */
    private DynamicObject row(int index) {
        return runner.current().getModel().getEntryEntity("metric_dimension_entry").get(index);
    }

    @Test
    void MD1_aNewDimensionTypeClearsTheObjectAndSetsWhetherItCanBeEdited() {
        // A TEXT type must clear an already chosen object and disable that cell on row 0;
        // switching to BILL re-enables it.
        run("open scmdi_metric_def", "do newentry", "set dimension_object 采购订单 0", "set dimension_type TEXT 0");
        assertNull(row(0).get("dimension_object"));
        assertEquals(false, runner.current().ui("dimension_object").get("enable[0]"));
        run("set dimension_type BILL 0");
        assertEquals(true, runner.current().ui("dimension_object").get("enable[0]"));
    }

    @Test
    void MD2_theBusinessObjectOfABillRowIsPickedFromItsModelType() {
        run("open scmdi_metric_def", "do newentry", "set dimension_type BILL 0", "click dimension_object");
        List<DynamicObject> offered = ((ListView) runner.current()).rows();
        assertEquals(1, offered.size());
        // Choosing the bill stores its name in dimension_object and {"formType":"pm_purorderbill"}
        // in dimension_object_json.
        run("listselect pm_purorderbill", "return");
        assertEquals("采购订单 {\"formType\":\"pm_purorderbill\"}", row(0).getString("dimension_object") + " " + row(0).getString("dimension_object_json"));
        // Reopening the picker and closing it without a choice must keep the JSON already stored.
        run("click dimension_object", "do close");
        assertEquals("{\"formType\":\"pm_purorderbill\"}", row(0).getString("dimension_object_json"));
    }

    @Test
    void MD3_theDateGranularityOfADateRowIsPickedInItsDialog() {
        // A DATE row opens a granularity dialog instead of a list; YEAR_MONTH is stored as the
        // text 年月 and as dateType JSON.
        run("open scmdi_metric_def", "do newentry", "set dimension_type DATE 0", "click dimension_object", "set date_type YEAR_MONTH",
                "click btnok");
        assertEquals("年月 {\"dateType\":\"YEAR_MONTH\"}", row(0).getString("dimension_object") + " " + row(0).getString("dimension_object_json"));
    }

    @Test
    void MD6_importedMetricsAreSavedDisabledInTheChosenGroupAndLogged() {
        // Group 41 is selected in the tree before importing, and only row 1 of the offered entries
        // is chosen.
        String shown = run("open list:scmdi_metric_def", "select treeview 41", "do import_metric", "set metric_source COSMIC_METRIC",
                "click btnok", "select entryentity 1", "click btnok");
        assertTrue(shown.contains("success: 导入指标成功。") && shown.contains("log 导入指标: 导入成功1条指标，导入失败0条指标。"), shown);
        // The single imported metric is amount, saved with enable "0" in group 41. Its first
        // dimension is org_id, and import_json names model m1.
        DynamicObject metric = stored("scmdi_metric_def").get(0);
        assertEquals("amount 金额 0 41", metric.getString("number") + " " + metric.getString("name") + " " + metric.getString("enable") + " "
                + metric.getDynamicObject("group").getPkValue());
        assertEquals("org_id", metric.getDynamicObjectCollection("metric_dimension_entry").get(0).getString("dimension_number"));
        assertTrue(metric.getString("import_json").contains("\"metricModelId\":\"m1\""));
    }
}
