/*
 * Drives the metrics mapping form, its list and its batch operations through the JobTest runner
 * against a small seeded data set. Each test issues run commands to open a form, set values, click
 * controls or perform operations. It then checks the current view's model, its UI properties or
 * the stored rows. The checks cover defaulting, locking, picker contents, clearing of dependent
 * values, validation messages and the mapping status written back to the metric definition. seed()
 * runs before every test, so each test starts from the same three mappings: 701 enabled with one
 * entry row, 702 preset, and 703 disabled on the same business entity as 701.
 */
package kd.scmc.scmdi.form.plugin.form.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;
import standin.Host;
import standin.ListView;

/**
 * The tests rely on run, data, stored, value and runner inherited from JobTest, and on the view
 * that runner currently shows, which changes as commands open or return from forms.
 */
class MappingFormJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        // Metric definition 502, used by mapping 701, has assessment target 601, and 503, used by
        // 702, has target 602; MM9 and MM11 depend on these targets. Only scmdi_metric_invqty has
        // an inherit path under tpl (scmdi_metric_template), which MM6 expects. Model m1 has one
        // dimension and one metric field, while m2 has only the metric amount.
        data("{bos_user: [{id: 1, name: 'admin'}],"
                + " bos_formmeta: [{id: 'tpl', number: 'scmdi_metric_template', inheritpath: ''},"
                + "  {id: 'scmdi_metric_invqty', number: 'scmdi_metric_invqty', name: '库存数量指标', inheritpath: '/tpl'},"
                + "  {id: 'sm_salorder', number: 'sm_salorder', inheritpath: '/bill'}],"
                + " qing_model: [{id: 'm1', name: '库存模型', fields: [{field_name: 'org_id', alias: '组织', field_type: 'dimension'},"
                + "  {field_name: 'qty', alias: '数量', field_type: 'metric'}]},"
                + "  {id: 'm2', name: '销售模型', fields: [{field_name: 'amount', alias: '金额', field_type: 'metric'}]}],"
                + " scmdi_metrics_def: [{id: 501, number: 'MD1'}, {id: 502, number: 'MD2'}],"
                + " scmdi_assesstarget: [{id: 601, metricdefinitionid: '502'}, {id: 602, metricdefinitionid: '503'}],"
                + " scmdi_metrics_mapping: [{id: 701, number: 'MAP1', enable: '1', biz_entity: 'scmdi_metric_invqty',"
                + "  metric_entity_identity: 'm1', metricdefid: 502, metric_mapping_entry: [{metric_field_key: 'qty', field_type: '1'}]},"
                + "  {id: 702, number: 'MAP2', sys_preset: true, metricdefid: 503},"
                + "  {id: 703, number: 'MAP3', enable: '0', biz_entity: 'scmdi_metric_invqty', metric_entity_identity: 'm2'}]}");
    }

    /**
     * Reads the entry rows of whatever view is current, so it is only meaningful while a mapping
     * form is open.
     */
    private DynamicObjectCollection rows() {
        return runner.current().getModel().getEntryEntity("metric_mapping_entry");
    }

    /**
     * get(0) throws if no metric definition matches the id; the tests expect "B" after a mapping
     * is saved and "A" after it is deleted.
     */
    private String metricStatus(long id) {
        return stored("scmdi_metrics_def", new QFilter("id", "=", id)).get(0).getString("metricmappingstatus");
    }

    @Test
    void MM1_aNewOrCopiedMappingStartsDisabled() {
        // Opens a new mapping with the metricId custom parameter, and expects metricdefid 501,
        // enable "0" and the seeded admin user 1 as disabler.
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId("scmdi_metrics_mapping");
        parameter.setCustomParam("metricId", 501L);
        standin.View.open(parameter, null);
        assertEquals("0", value("enable"));
        assertEquals(501L, value("metricdefid"));
        assertEquals(1L, ((DynamicObject) value("disabler")).getPkValue());
        // 701 is enabled, yet its copy must come back unsaved (primary key 0) and disabled, with
        // user 1 as disabler again.
        run("open scmdi_metrics_mapping 701", "do copy");
        assertEquals(0L, runner.current().getModel().getDataEntity().getPkValue());
        assertEquals("0", value("enable"));
        assertEquals(1L, ((DynamicObject) value("disabler")).getPkValue());
        // After a new number is set, the saved copy must be stored with enable "0".
        run("set number MAP4", "do save");
        assertEquals(1, stored("scmdi_metrics_mapping", new QFilter("number", "=", "MAP4"), new QFilter("enable", "=", "0")).size());
    }

    @Test
    void MM2_aPresetMappingIsLocked() {
        run("open scmdi_metrics_mapping 702");
        // 702 carries sys_preset true, so its business entity must be read-only and the save
        // button hidden.
        assertEquals(false, runner.current().ui("biz_entity").get("enable"));
        assertEquals(false, runner.current().ui("bar_save").get("visible"));
    }

    @Test
    void MM3_theModelPickerOffersTheSeededModels() {
        run("open scmdi_metrics_mapping");
        // Items are rendered as id/name in the order the models were seeded.
        assertEquals("[m1/库存模型, m2/销售模型]", runner.current().ui("metric_entity_identity").get("items").toString());
    }

    @Test
    void MM4_theModelsFieldsAreOfferedAndAChangedModelClearsTheRows() {
        // Switching 701 from m1 to m2 must offer only amount, shown as alias(field_name), and must
        // empty the existing row's key and null its type.
        run("open scmdi_metrics_mapping 701", "set metric_entity_identity m2");
        assertEquals("[amount/金额(amount)]", runner.current().ui("metric_field_key").get("items").toString());
        assertEquals("", rows().get(0).getString("metric_field_key"));
        assertNull(rows().get(0).get("field_type"));
    }

    @Test
    void MM5_aChosenFieldKeyFillsTheRowsNameAndType() {
        // org_id is a dimension in m1, so row 0 gets type "2"; the seeded metric row uses "1".
        // Setting the key to null then clears the name.
        run("open scmdi_metrics_mapping 701", "set metric_field_key org_id 0");
        assertEquals("组织", rows().get(0).getString("metric_field_name"));
        assertEquals("2", rows().get(0).getString("field_type"));
        run("set metric_field_key null 0");
        assertNull(rows().get(0).get("metric_field_name"));
    }

    @Test
    void MM6_theBizEntityPickerListsOnlyTemplateForms() {
        // Of the three seeded forms, only scmdi_metric_invqty inherits from the template. Neither
        // the template itself nor sm_salorder, under /bill, may be offered.
        run("open scmdi_metrics_mapping", "click biz_entity");
        List<DynamicObject> offered = ((ListView) runner.current()).rows();
        assertEquals(1, offered.size());
        assertEquals("scmdi_metric_invqty", offered.get(0).getString("number"));
        // The list selection is carried back to the mapping form, whose biz_entity then holds the
        // chosen form's primary key.
        run("listselect scmdi_metric_invqty", "return");
        assertEquals("scmdi_metric_invqty", ((DynamicObject) value("biz_entity")).getPkValue());
    }

    @Test
    void MM7_theFieldPickerFillsTheRowsBusinessField() {
        // The field dialog must open, and choosing node 0.baseqty writes both the display name and
        // the key into row 0; that name does not appear in the seed.
        String shown = run("open scmdi_metrics_mapping 701", "click biz_entity_field_name", "select tree 0.baseqty", "click btnok");
        assertTrue(shown.contains("open scmdi_field_select"), shown);
        assertEquals("基本数量", rows().get(0).getString("biz_entity_field_name"));
        assertEquals("baseqty", rows().get(0).getString("biz_entity_field_key"));
    }

    @Test
    void MM8_dependentValuesAreClearedWhenTheEntityOrAFieldChanges() {
        // Clearing the business field name must also empty its key.
        run("open scmdi_metrics_mapping 701", "set biz_entity_field_name 基本数量 0", "set biz_entity_field_key baseqty 0",
                "set biz_entity_field_name null 0");
        assertEquals("", rows().get(0).getString("biz_entity_field_key"));
        // Changing the business entity must empty both the name and the key on row 0.
        run("set biz_entity_field_name 基本数量 0", "set biz_entity_field_key baseqty 0", "set biz_entity sm_salorder");
        assertEquals("", rows().get(0).getString("biz_entity_field_name"));
        assertEquals("", rows().get(0).getString("biz_entity_field_key"));
    }

    @Test
    void MM9_theFormRefusesDeleteWhileTheMetricHasTargets() {
        // Metric 502 of 701 has target 601, so delete is refused with the mapping's number in the
        // message, and all three mappings remain.
        String shown = run("open scmdi_metrics_mapping 701", "do delete");
        assertTrue(shown.contains("MAP1：该指标映射对应的供应链指标已制定目标，不能被删除。"), shown);
        assertEquals(3, stored("scmdi_metrics_mapping").size());
    }

    @Test
    void MM10_theEntryKeepsOneRow() {
        // Deleting the only entry row must still leave one row.
        run("open scmdi_metrics_mapping 701", "do deleteentry");
        assertEquals(1, rows().size());
    }

    @Test
    void MM11_theListRefusesDeleteNamingEveryBlockedNumber() {
        // Both 701 and 702 have targets, so their messages are joined by a newline. The count of
        // three shows the whole selection is kept, including 703.
        String shown = run("open list:scmdi_metrics_mapping", "listselect 701,702,703", "do delete");
        assertTrue(shown.contains("MAP1：该指标映射对应的供应链指标已制定目标，不能被删除。\nMAP2："), shown);
        assertEquals(3, stored("scmdi_metrics_mapping").size());
    }

    @Test
    void MM12_saveChecksThenMarksTheMetricMapped() {
        // 701 is already enabled on the same entity and model, so an enabled new mapping is
        // refused as a duplicate metric.
        String shown = run("open scmdi_metrics_mapping", "set biz_entity scmdi_metric_invqty", "set metric_entity_identity m1",
                "set enable 1", "set metricdefid 501", "do save");
        assertTrue(shown.contains("“供应链指标”值“库存数量指标”已存在"), shown);
        // With the mapping disabled, two rows naming the same business field "数量" are refused
        // first.
        shown = run("set enable 0", "set biz_entity_field_name 数量 0", "set metric_field_key qty 0", "do newentry",
                "set biz_entity_field_name 数量 1", "set metric_field_key qty 1", "do submit");
        assertTrue(shown.contains("“供应链指标字段”值“数量”已存在"), shown);
        // Renaming row 1's business field moves the failure to the repeated model field qty.
        shown = run("set biz_entity_field_name 可用 1", "do save");
        assertTrue(shown.contains("“轻建模指标字段”值“数量”已存在"), shown);
        // Giving row 1 the distinct key org_id lets the save pass, and metric 501 becomes mapped
        // ("B").
        run("set metric_field_key org_id 1", "do save");
        assertEquals("B", metricStatus(501));
    }

    @Test
    void MM12_aBatchComparesEachMappingOnlyWithOthersOfItsOwnEntityAndModel() {
        // 704 is on sm_salorder with m2, so saving it with 701 passes. Submitting 703 (same entity
        // as 701 but model m2) with 701 passes too.
        data("{scmdi_metrics_mapping: [{id: 704, number: 'MAP4', enable: '1', biz_entity: 'sm_salorder', metric_entity_identity: 'm2'}]}");
        assertTrue(run("op scmdi_metrics_mapping save 701,704").contains("op save: ok"));
        assertTrue(run("op scmdi_metrics_mapping submit 703,701").contains("op submit: ok"));
    }

    @Test
    void MM13_deleteMarksTheMetricUnmapped() {
        // 704 points at metric 501: saving it sets the status to "B" and deleting it resets it to
        // "A".
        data("{scmdi_metrics_mapping: [{id: 704, metricdefid: 501}]}");
        run("op scmdi_metrics_mapping save 704");
        assertEquals("B", metricStatus(501));
        run("op scmdi_metrics_mapping delete 704");
        assertEquals("A", metricStatus(501));
    }

    @Test
    void MM14_enableRefusesASecondMappingOnTheSameEntity() {
        // 703 shares its business entity with the enabled 701, so enabling is refused and 703
        // stays disabled in storage.
        String shown = run("op scmdi_metrics_mapping enable 703");
        assertTrue(shown.contains("已启用的指标映射中，存在相同的供应链指标或轻建模指标。"), shown);
        assertFalse(stored("scmdi_metrics_mapping", new QFilter("id", "=", 703L)).get(0).getBoolean("enable"));
        // No host view may be left open by the operation run.
        assertNull(Host.current());
    }
}
