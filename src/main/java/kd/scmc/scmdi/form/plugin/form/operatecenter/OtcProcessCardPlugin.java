/*
 * Builds a process card whose process choices are limited to workflow process categories numbered
 * SCMC or PUR plus their direct child categories, and which draws its figures with a pie chart
 * builder. The overridden hooks of ProcessTplCardPlugin work together this way:
 * getProcessDefineFilter supplies the category filter, setDefaultProcess picks the initial entry
 * of the "process" field, and getChartBuilder binds the "piechartap" control. Both category
 * lookups query "wf_processcagetory" by number and then load that category and its children from
 * cache.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.PieChart;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.form.plugin.form.operatecenter.chart.ChartBuilder;
import kd.scmc.scmdi.form.plugin.form.operatecenter.chart.PieChartBuilder;
import kd.scmc.scmdi.form.plugin.form.operatecenter.tpl.ProcessTplCardPlugin;

public class OtcProcessCardPlugin extends ProcessTplCardPlugin {

    private static final String SCMC = "SCMC";
    public static final String PUR = "PUR";
    private static final String SM_SALORDER_KEY = "sm_salorder_001";

    @Override
    protected QFilter getProcessDefineFilter() {
        // The PUR category ids are appended to the SCMC list so that one "in" filter covers both
        // trees; if neither category exists, the list is empty.
        List<Object> processCategory = getProcessCategoryFromScmc();
        List<Object> purCategory = getPurCategory();
        processCategory.addAll(purCategory);
        return new QFilter("categoryid", "in", processCategory);
    }

    @Override
    protected void setDefaultProcess(DynamicObject[] processDefines) {
        // findAny returns one process whose key is sm_salorder_001; if none matches, the first
        // define is used, so an empty array throws ArrayIndexOutOfBoundsException here.
        Object pkValue = Arrays.stream(processDefines)
            .filter(processDefine -> SM_SALORDER_KEY.equals(processDefine.getString("key"))).findAny()
            .map(DataEntityBase::getPkValue).orElseGet(() -> processDefines[0].getPkValue());
        // The primary key is stored in the "process" field as text.
        this.getModel().setValue("process", String.valueOf(pkValue));
    }

    @Override
    protected ChartBuilder<?> getChartBuilder() {
        PieChart pieChart = this.getControl("piechartap");
        return new PieChartBuilder(pieChart);
    }

    @Override
    public boolean isSetRateFieldStyle() {
        // Returns false for the base template's rate-field style flag.
        return false;
    }

    /**
     * Returns the primary keys of the category numbered SCMC and of every category whose parentid
     * is that id; grandchildren are not matched. If no such category exists or its id is null, it
     * returns an empty list.
     */
    private List<Object> getProcessCategoryFromScmc() {
        QFilter scmcFilter = new QFilter("number", "=", SCMC);
        DynamicObject scmcCategory = QueryServiceHelper.queryOne("wf_processcagetory", "id", new QFilter[] {scmcFilter});
        if (scmcCategory != null && scmcCategory.get("id") != null) {
            Long scmcAppId = scmcCategory.getLong("id");
            QFilter appIdFilter = new QFilter("id", "=", scmcAppId);
            // The filter matches the parent row itself or its direct children.
            appIdFilter.or("parentid", "=", scmcAppId);

            // Only the values of the cached map are used; its keys are ignored.
            Map<Object, DynamicObject> appIdColl =
                BusinessDataServiceHelper.loadFromCache("wf_processcagetory", "id,number", new QFilter[] {appIdFilter});
            DynamicObject[] dynamicObjects = appIdColl.values().toArray(new DynamicObject[0]);
            return Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        }
        return new ArrayList<>(0);
    }


    /**
     * Same lookup as getProcessCategoryFromScmc but for the category numbered PUR, again returning
     * an empty list when it is not found.
     */
    private static List<Object> getPurCategory() {
        QFilter purFilter = new QFilter("number", "=", PUR);
        DynamicObject purCategory = QueryServiceHelper.queryOne("wf_processcagetory", "id", new QFilter[] {purFilter});
        if (purCategory != null && purCategory.get("id") != null) {
            Long purAppId = purCategory.getLong("id");
            QFilter appIdFilter = new QFilter("id", "=", purAppId);
            appIdFilter.or("parentid", "=", purAppId);

            Map<Object, DynamicObject> appIdColl =
                BusinessDataServiceHelper.loadFromCache("wf_processcagetory", "id,number", new QFilter[] {appIdFilter});
            DynamicObject[] dynamicObjects = appIdColl.values().toArray(new DynamicObject[0]);
            return Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        }
        return new ArrayList<>(0);
    }

}
