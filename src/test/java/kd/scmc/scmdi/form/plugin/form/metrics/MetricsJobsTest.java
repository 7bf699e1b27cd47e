/*
 * Tests the metric form and list (scmdi_metrics_def), the screen where targets are set, and the
 * life cycle of target bills. Permission and status guards decide whether submit, delete, mapping,
 * goal query and goal setting proceed. The screen embeds a grid view in panel flexpanelap3. Its
 * columns come from the dimensions chosen from the metric's mapping and from the metric's rate:
 * 1001 is monthly and 1002 is yearly. Some tests export the grid as an Excel workbook, fill it in
 * and import it back. Other tests move a target through save, submit, audit and delete.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.OrgEdit;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.JobTest;
import standin.Host;
import standin.View;

class MetricsJobsTest extends JobTest {

    @BeforeEach
    void seed() {
        // The seeded grant gives user 1 one permission item on scmdi_assesstarget; MS5 adds a
        // second before goal queries succeed. In $meta, im_out.org is an org field on bos_org and
        // material is basedata on bd_material. Mapping 701 for metric 1001 has org in row 0 and
        // material in row 1. Mapping 702 for metric 1002 has only material, and target 801 covers
        // 1002 for 2024.
        data("{bos_user: [{id: 1, name: 'admin'}],"
                + " perm_grant: [{user: 1, app: 'scmoc', entity: 'scmdi_assesstarget', permitem: '47156aff000000ac'}],"
                + " $meta: {bd_material: {type: 'basedata', fields: {number: 'text', name: 'text'}},"
                + "  bos_org: {type: 'basedata', fields: {number: 'text', name: 'text'}},"
                + "  im_out: {fields: {org: 'org:bos_org', material: 'basedata:bd_material', qty: 'decimal'}}},"
                + " bd_material: [{id: 2001, number: 'M01'}, {id: 2002, number: 'M02'}], bos_org: [{id: 3001, number: 'O01'}],"
                + " bos_formmeta: [{id: 'im_out', number: 'im_out'}],"
                + " scmdi_metrics_def: [{id: 1001, number: 'MS01', name: '出库量', metricdefinition: '', statrate: 'MONTH', status: 'C', metricmappingstatus: 'B'},"
                + "  {id: 1002, number: 'MS02', name: '销售额', metricdefinition: '', statrate: 'YEAR', status: 'C', metricmappingstatus: 'B'},"
                + "  {id: 1003, number: 'MS03', status: 'A'}, {id: 1004, number: 'MS04', name: '无映射', metricdefinition: '', statrate: 'MONTH', status: 'C'}],"
                + " scmdi_metrics_mapping: [{id: 701, metricdefid: 1001, biz_entity: 'im_out', metric_mapping_entry: ["
                + "  {field_type: '1', biz_entity_field_key: 'qty'}, {field_type: '2', biz_entity_field_key: 'org', biz_entity_field_name: '组织'},"
                + "  {field_type: '2', biz_entity_field_key: 'material', biz_entity_field_name: '物料'}]},"
                + "  {id: 702, metricdefid: 1002, biz_entity: 'im_out', metric_mapping_entry: [{field_type: '2', biz_entity_field_key: 'material', biz_entity_field_name: '物料'}]}],"
                + " scmdi_assesstarget: [{id: 801, metricdefinitionid: '1002', assesscyclegrain: 'YEAR', assessyear: '2024-01-01', billstatus: 'C'}]}");
    }

    /**
     * Opens the metric list, selects one metric and runs the named operation, returning the shown
     * output.
     */
    private String goal(String op, long metric) {
        return run("open list:scmdi_metrics_def", "listselect " + metric, "do " + op);
    }

    /**
     * The embedded grid view is looked up again on each call from whatever view is current.
     */
    private View grid() {
        return Host.embedded(runner.current(), "flexpanelap3");
    }

    private DynamicObjectCollection rows() {
        return grid().getModel().getEntryEntity("entryentity");
    }

    /**
     * Finds a stored target by its assessyear string; get(0) throws if there is none.
     */
    private DynamicObject target(String year) {
        return stored("scmdi_assesstarget", new QFilter("assessyear", "=", year)).get(0);
    }

    /**
     * Picks dimension rows by comma-separated index in the dialog and confirms: for 1001, "0" is
     * the organisation and "1" the material.
     */
    private String dimensions(String rows) {
        return run("click assessdimension", "select entryentity " + rows, "click btnok");
    }

    @Test
    void MS1_submitWithoutMetricTypeIsCancelled() {
        // 1003 has no metrictype, so submit is cancelled and its status stays "A" until a type is
        // set.
        assertTrue(run("open scmdi_metrics_def 1003", "do submit").contains("cancelled submit"));
        assertEquals("A", stored("scmdi_metrics_def", new QFilter("id", "=", 1003)).get(0).getString("status"));
        run("set metrictype N", "do submit");
        assertEquals("B", stored("scmdi_metrics_def", new QFilter("id", "=", 1003)).get(0).getString("status"));
    }

    @Test
    void MS2_aDateMetricHasNoUnit() {
        // A date type (D) empties the unit text and disables it; switching to N enables it again.
        run("open scmdi_metrics_def 1003", "set metricunit_text 件", "set metrictype D");
        assertEquals("", value("metricunit_text"));
        assertEquals(false, runner.current().ui("metricunit_text").get("enable"));
        run("set metrictype N");
        assertEquals(true, runner.current().ui("metricunit_text").get("enable"));
    }

    @Test
    void MS3_deleteIsRefusedWhileReferenced() {
        // 1002 is referenced, so deleting it from its form is cancelled.
        assertTrue(run("open scmdi_metrics_def 1002", "do delete").contains("cancelled delete"));
        // 1001 is mapped, so the pair is refused as a whole; 1004 alone is then deleted, leaving
        // three of four metrics.
        String shown = run("open list:scmdi_metrics_def", "listselect 1001,1004", "do delete");
        assertTrue(shown.contains("error: 所选数据存在指标映射，删除失败。\ncancelled"), shown);
        run("listselect 1004", "do delete");
        assertEquals(3, stored("scmdi_metrics_def").size());
    }

    @Test
    void MS4_mappingOpensTheMetricsMapping() {
        // 1003 has status "A", so mapping is refused.
        String shown = run("open list:scmdi_metrics_def", "listselect 1003", "do metricmapping");
        assertTrue(shown.contains("error: 使用状态必须为可用，且数据状态必须为已审核时才能指标映射。"), shown);
        // 1004 has no mapping yet, so a new mapping opens with metricdefid 1004; for 1001, the
        // existing mapping 701 opens locked.
        run("listselect 1004", "do metricmapping");
        assertEquals(1004L, value("metricdefid"));
        run("open scmdi_metrics_def 1001", "do metricmapping");
        assertEquals(701L, runner.current().getModel().getDataEntity().getPkValue());
        assertEquals(true, runner.current().ui("$form").get("locked"));
    }

    @Test
    void MS5_goalsNeedPermissionStateAndTargets() {
        // With only the seeded grant, querying goals is refused for lack of query permission.
        String shown = goal("querygoal", 1001);
        assertTrue(shown.contains("error: 无“考核目标”的“查询”权限，请联系管理员。\ncancelled"), shown);
        // 1004 has no mapping status, so goal setting is refused.
        assertTrue(goal("goalsetting", 1004).contains("error: 使用状态必须为可用，且已做指标映射后才能制定目标。"));
        data("{perm_grant: [{user: 1, app: 'scmoc', entity: 'scmdi_assesstarget', permitem: '47150e89000000ac'}]}");
        // After the second grant, 1001, which has no target, only gives a tip; 1002 has target 801
        // and opens the target list form.
        assertTrue(goal("querygoal", 1001).contains("tip: 暂无目标值。"));
        goal("querygoal", 1002);
        assertEquals("scmdi_assesstargetlist", runner.current().getFormShowParameter().getFormId());
    }

    @Test
    void MS6_theTargetScreenListsTargetsAndStartsTheNextYear() {
        // The screen lists 801 in row 0 of targetentry and opens an unsaved target (id 0) for
        // 2025, while 801 is for 2024; selecting the row loads 801.
        goal("goalsetting", 1002);
        assertEquals(801L, value("targetid", 0));
        assertEquals("2025", String.format("%tY", value("assessyear")));
        assertEquals(0L, value("id"));
        run("select targetentry 0");
        assertEquals(801L, value("id"));
    }

    /**
     * Reads an entry field of the current model at the given row.
     */
    private Object value(String key, int row) {
        return runner.current().getModel().getValue(key, row);
    }

    @Test
    void MS7_detailOpensTheMetricReadOnly() {
        run("open scmdi_metrics_def 1002", "do goalsetting", "click detail"); // in the metric form's page
        assertEquals("scmdi_metrics_def", runner.current().getEntityId());
        assertEquals(1002L, runner.current().getModel().getDataEntity().getPkValue());
        // The detail view of the metric must be read-only.
        assertEquals(true, runner.current().ui("$form").get("locked"));
    }

    @Test
    void MS8_dimensionsCarryValuesAndConfirmDroppingFilledOnes() {
        // A row with month1 = 10 exists before the material dimension is chosen and filled.
        goal("goalsetting", 1001);
        run("in flexpanelap3 do newentry", "in flexpanelap3 set month1 10 0");
        dimensions("1");
        assertEquals("物料", value("assessdimension"));
        run("in flexpanelap3 set dim_material 2001 0");
        // Switching away from a dimension whose column holds data must ask for confirmation first;
        // answering No keeps the material dimension.
        assertTrue(dimensions("0").contains("confirm: 确认是否更新维度？ (原有的“物料”维度下已有数据，更新后维度下的数据将清除。)"));
        run("confirm No");
        assertEquals("物料", value("assessdimension"));
        dimensions("0");
        run("confirm Yes");
        // After Yes, the dimension is the organisation, month1 keeps its 10, and the dim_material
        // property no longer exists on the row.
        assertEquals("组织", value("assessdimension"));
        assertEquals(10, rows().get(0).getBigDecimal("month1").intValue());
        assertFalse(rows().get(0).containsProperty("dim_material"));
    }

    @Test
    void MS9_theGridHasAColumnPerDimensionAndPeriod() {
        goal("goalsetting", 1001);
        // Chosen in the order 0,1, the grid has dim_org and dim_material followed by the twelve
        // month columns of the monthly metric.
        dimensions("0,1");
        List<String> columns = new ArrayList<>();
        columns.add("dim_org/组织");
        columns.add("dim_material/物料");
        for (int i = 1; i <= 12; i++) {
            columns.add("month" + i + "/" + i + "月");
        }
        assertEquals(columns, grid().ui("entryentity").get("columns"));
        // dim_org is an org field in im_out, so its column must be an OrgEdit.
        assertTrue(grid().getControl("dim_org") instanceof OrgEdit);
        // Deleting the grid's only row is refused.
        assertTrue(run("in flexpanelap3 do deleteentry").contains("error: 至少需要保留一行。"));
    }

    @Test
    void MS10_theExportedTemplateImportsBack() throws IOException {
        goal("goalsetting", 1001);
        dimensions("0,1");
        // Keeps the first token after "download ", which is the key of the exported file in the
        // temp cache.
        String url = run("in flexpanelap3 click export").replaceAll("(?s).*download (\\S+).*", "$1");
        XSSFWorkbook book = new XSSFWorkbook(TempFileCacheDownloadable.get(url).getInputStream());
        // Row 1 holds field keys: column 1 is dim_org, column 2 dim_material, columns 3 to 14
        // month1 to month12.
        XSSFRow keys = book.getSheetAt(0).getRow(1);
        assertEquals("dim_org", keys.getCell(1).getStringCellValue());
        assertEquals("month12", keys.getCell(14).getStringCellValue());
        assertEquals("维度2-物料", book.getSheetAt(0).getRow(2).getCell(2).getStringCellValue());
        // Data starts at row 3. Row i gets sequence i, org O01, material M0i and month1 = 12.5 ×
        // i, which gives 12.5 and 25.0.
        for (int i = 1; i <= 2; i++) {
            XSSFRow row = book.getSheetAt(0).createRow(2 + i);
            row.createCell(0).setCellValue(i);
            row.createCell(1).setCellValue("O01");
            row.createCell(2).setCellValue("M0" + i);
            row.createCell(3).setCellValue(12.5 * i);
        }
        Path filled = Files.createTempFile("filled", ".xlsx");
        try (OutputStream out = Files.newOutputStream(filled)) {
            book.write(out);
        }
        // The upload token is passed back to the import dialog through return.
        String upload = run("upload " + filled).replaceAll("(?s).*upload (\\S+).*", "$1");
        assertTrue(run("in flexpanelap3 click import", "return '" + upload + "'").contains("tip: 从excel中导入了2行数据。"));
        // Numbers are resolved to records: O01 becomes 3001 and M02 becomes 2002, and row 1's
        // month1 is 25.0.
        assertEquals(3001L, rows().get(0).getDynamicObject("dim_org").getPkValue());
        assertEquals(2002L, rows().get(1).getDynamicObject("dim_material").getPkValue());
        assertEquals("25.0", rows().get(1).getBigDecimal("month1").toPlainString());
        goal("goalsetting", 1002);
        // The same file does not match 1002's grid (one material column and a year column), so it
        // is refused as a wrong format.
        assertTrue(run("in flexpanelap3 click import", "return '" + upload + "'").contains("error: 文件格式错误，请重新下载模板文件。"));
    }

    @Test
    void MS11_targetOperationsWithTheirChecks() {
        goal("goalsetting", 1002);
        // 2024-05-01 falls in a year that already has target 801, so saving is refused.
        run("in flexpanelap3 do newentry", "in flexpanelap3 set year 100 0", "set assessyear 2024-05-01");
        assertTrue(run("do save").contains("error: 当前指标已设定该年份目标，无需再次设定。"));
        // As 2025, the target saves, and the grid's year value 100 lands in targetvaluejson_tag.
        run("set assessyear 2025-01-01", "do save");
        assertTrue(target("2025-01-01").getString("targetvaluejson_tag").contains("\"year\":100"));
        dimensions("0");
        run("in flexpanelap3 do newentry", "in flexpanelap3 set year 5 1");
        // Row 2 has a year value but no material, so submit names the missing "物料" dimension.
        assertTrue(run("do submit").contains("error: 所有维度必须填写，请填写目标明细第1行：“物料”。"));
        run("in flexpanelap3 set dim_material 2001 0", "in flexpanelap3 set dim_material 2001 1");
        // Both rows naming material 2001 are rejected as a repeated dimension combination.
        assertTrue(run("do submit").contains("error: 第1行、第2行的考核维度组合存在重复，请勿重复配置。"));
        run("in flexpanelap3 set dim_material 2002 1", "in flexpanelap3 set year 0 1");
        // A year of 0 on row 2 counts as no target value.
        assertTrue(run("do submit").contains("error: 每行至少填写一个目标值，请填写目标明细第 2 行的目标值。"));
        // The status goes "B" after submit, "A" after unsubmit and "C" after audit.
        run("in flexpanelap3 set year 7 1", "do submit");
        assertEquals("B", target("2025-01-01").getString("billstatus"));
        run("do unsubmit");
        assertEquals("A", target("2025-01-01").getString("billstatus"));
        run("do submit", "do audit");
        assertEquals("C", target("2025-01-01").getString("billstatus"));
        // Unaudit allows deletion; only 801 remains, and the screen returns to it.
        run("do unaudit", "do delete");
        assertEquals(1, stored("scmdi_assesstarget").size());
        assertEquals(801L, value("id"));
    }
}
