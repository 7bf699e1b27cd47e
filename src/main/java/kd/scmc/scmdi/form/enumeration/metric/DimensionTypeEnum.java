/*
 * Drives the dimension-object column of a metric definition entry: each dimension type says
 * whether a row needs an object and how that object is picked. onChanged turns the row's
 * "dimension_object" field on or off. selectDimensionObject opens a modal picker, and its result
 * returns to MetricDefinitionFormPlugin through a close callback. BILL and BASE_DATA share one
 * entity-object list picker that differs only in its model type filter. DATE opens a date-type
 * form, and TEXT keeps the empty default.
 */
package kd.scmc.scmdi.form.enumeration.metric;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.form.plugin.form.metric.MetricDefinitionFormPlugin;
import kd.scmc.scmdi.form.vo.metric.MetricDefinitionEntryVo;

/**
 *@Description 维度类型枚举
 */
public enum DimensionTypeEnum {

    BILL(true) {
        @Override
        public void selectDimensionObject(IFormView view, MetricDefinitionEntryVo metricDefinitionEntryVo){
            // Lists only entity objects whose modeltype is "BillFormModel"; BASE_DATA uses the
            // same picker with "BaseFormModel".
            selectForm(view,"BillFormModel",metricDefinitionEntryVo);
        }
    },BASE_DATA(true) {
        @Override
        public void selectDimensionObject(IFormView view, MetricDefinitionEntryVo metricDefinitionEntryVo) {
            selectForm(view,"BaseFormModel",metricDefinitionEntryVo);
        }
    },DATE(true) {
        @Override
        public void selectDimensionObject(IFormView view, MetricDefinitionEntryVo metricDefinitionEntryVo) {
            // The date picker gets the row's current "dateType", so it opens on the previous
            // choice; a row with no choice yet opens it empty.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("metric_object_date_type");
            Map<String, Object> dimensionObjectJson = metricDefinitionEntryVo.getDimensionObjectJson();
            showParameter.getCustomParams().put("date_type", dimensionObjectJson == null ? null : dimensionObjectJson.get("dateType"));
            // The plugin receives this action id when the date form closes; it differs from the
            // list picker's "METRIC_OBJECT_FORM_TYPE".
            showParameter.setCloseCallBack(new CloseCallBack(MetricDefinitionFormPlugin.class.getName(),"metric_object_date_type"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(showParameter);
        }
    },TEXT(false) {};

    /**
     * 是否需要维度对象
     */
    private final boolean objectRequired;

    /**
     * objectRequired is true for BILL, BASE_DATA and DATE and false for TEXT, so only TEXT rows
     * have the object field disabled by onChanged.
     */
    DimensionTypeEnum(boolean objectRequired) {
        this.objectRequired = objectRequired;
    }

    public boolean isObjectRequired() {
        return objectRequired;
    }

    private static void selectForm(IFormView view, String formType, MetricDefinitionEntryVo entry){
        ListShowParameter showParameter = new ListShowParameter();
        // Both entity pickers report back under this one action id, so BILL and BASE_DATA
        // selections arrive at the plugin with the same key.
        showParameter.setCloseCallBack(new CloseCallBack(MetricDefinitionFormPlugin.class.getName(),"METRIC_OBJECT_FORM_TYPE" ));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setMultiSelect(false);
        showParameter.setMustInput(true);
        showParameter.setBillFormId("bos_entityobject");
        showParameter.setLookUp(true);
        showParameter.setFormId("bos_treelistf7");
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        // The list parameter may have no filter object yet; a new one is created and set back, so
        // the modeltype filter is always applied.
        if (listFilterParameter == null) {
            listFilterParameter = new ListFilterParameter();
        }
        listFilterParameter.setFilter(new QFilter("modeltype", "=", formType));
        showParameter.setListFilterParameter(listFilterParameter);
        Map<String, Object> dimensionObjectJson = entry.getDimensionObjectJson();
        // When the picker reopens, the row's earlier "formType" choice is highlighted; if
        // CommonUtils.isAllNullOrEmpty holds for the row's JSON, nothing is preselected.
        showParameter.setSelectedRow(CommonUtils.isAllNullOrEmpty(dimensionObjectJson) ? null : dimensionObjectJson.get("formType"));
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("580px");
        styleCss.setWidth("960px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        view.showForm(showParameter);
    }

    public void onChanged(IFormView view, int index){
        // For a TEXT row at index 2, this disables "dimension_object" on row 2; every other type
        // enables it on that row.
        view.setEnable(this.objectRequired,index,new String[]{"dimension_object"});
    }

    /**
     * Does nothing by default; TEXT relies on this because its rows need no object.
     */
    public void selectDimensionObject(IFormView view, MetricDefinitionEntryVo metricDefinitionEntryVo){}
}
