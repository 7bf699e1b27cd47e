/*
 * Edits a metric definition whose dimension rows live both in the form model and in a typed pojo
 * list supplied by AbstractPojoPlugin. Each row's DimensionTypeEnum decides how that row's
 * dimension object is picked and shown. Clicking the object field hands off to the row's type,
 * which opens a picker. The picker's close callback, told apart by action id, writes a one-key
 * JSON map and a display name back to the row. Changing a row's type clears its object data, and
 * afterBindData applies each row's type again after loading. Every handler works on the entry's
 * current row, so the row that was current when a picker opened must still be current when it
 * closes.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.JsonUtils;
import kd.scmc.scmdi.form.enumeration.metric.DimensionTypeEnum;
import kd.scmc.scmdi.form.enumeration.metric.MetricDimensionDateTypeEnum;
import kd.scmc.scmdi.form.plugin.form.AbstractPojoPlugin;
import kd.scmc.scmdi.form.vo.metric.MetricDefinitionEntryVo;
import kd.scmc.scmdi.form.vo.metric.MetricDefinitionVo;

import org.apache.commons.lang3.StringUtils;

public class MetricDefinitionFormPlugin extends AbstractPojoPlugin<MetricDefinitionVo> implements RowClickEventListener {

    public static final String DIMENSION_OBJECT = "dimension_object";
    public static final String DIMENSION_TYPE = "dimension_type";
    public static final String METRIC_OBJECT_DATE_TYPE = "metric_object_date_type";
    public static final String DIMENSION_OBJECT_JSON = "dimension_object_json";
    public static final String METRIC_DIMENSION_ENTRY = "metric_dimension_entry";
    public static final String METRIC_OBJECT_FORM_TYPE = "METRIC_OBJECT_FORM_TYPE";
    public static final String DATE_TYPE_KEY = "dateType";
    public static final String FORM_TYPE_KEY = "formType";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(DIMENSION_OBJECT);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control source = (Control)e.getSource();
        String key = source.getKey();
        switch (key) {
            case DIMENSION_OBJECT:
                selectDimensionObject();
            break;
            default:break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        // The row index is read once. It serves both as the model entry index and as the index
        // into the pojo's dimension list, so the two must stay in the same order.
        int currRowIndex = model.getEntryCurrentRowIndex(METRIC_DIMENSION_ENTRY);
        String name = e.getProperty().getName();
        switch (name) {
            case DIMENSION_TYPE:
                // 维度类型变化，清除维度对象相关数据
                MetricDefinitionEntryVo metricDefinitionEntryVo = this.getPojo().getMetricDimensionEntry().get(currRowIndex);
                metricDefinitionEntryVo.setDimensionObjectJson(null);
                metricDefinitionEntryVo.setDimensionObject(null);
                // The new type's onChanged gets the view and the row index, so the type itself
                // sets up that row's fields after its object data has been cleared.
                if (metricDefinitionEntryVo.getDimensionType() != null) {
                    metricDefinitionEntryVo.getDimensionType().onChanged(getView(), currRowIndex);
                } else {
                    // A row with no type has no object to pick, as afterBindData leaves it.
                    this.getView().setEnable(Boolean.FALSE, currRowIndex, DIMENSION_OBJECT);
                }
                break;
            default:break;
        }
    }

    /**
     * Opens the picker that fits the current row's dimension type. A row with no type does
     * nothing, which matches its object field being disabled.
     */
    private void selectDimensionObject() {
        IDataModel model = this.getModel();
        int currRowIndex = model.getEntryCurrentRowIndex(METRIC_DIMENSION_ENTRY);
        MetricDefinitionEntryVo metricDefinitionEntryVo = this.getPojo().getMetricDimensionEntry().get(currRowIndex);
        DimensionTypeEnum dimensionType = metricDefinitionEntryVo.getDimensionType();
        if (dimensionType != null) {
            dimensionType.selectDimensionObject(this.getView(), metricDefinitionEntryVo);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // Action ids tell apart the two pickers this form can open: the date type dialog returns a
        // plain string, and the form type list returns a selection collection.
        switch (actionId) {
            case METRIC_OBJECT_DATE_TYPE:
                setDateType(e);
                break;
            case METRIC_OBJECT_FORM_TYPE:
                setFormType(e);
                break;
            default:break;
        }
    }

    private void setFormType(ClosedCallBackEvent e) {
        // The cast assumes the form type picker returns a ListSelectedRowCollection; any other
        // return type fails here with a ClassCastException.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)e.getReturnData();
        Map<String, Object> map = new HashMap<>();
        IDataModel model = this.getModel();
        int currRowIndex = model.getEntryCurrentRowIndex(METRIC_DIMENSION_ENTRY);
        MetricDefinitionEntryVo metricDefinitionEntryVo  = this.getPojo().getMetricDimensionEntry().get(currRowIndex);
        // Only the first selected row is used. If nothing comes back, the row keeps its previous
        // form type and name.
        if (CommonUtils.isNullOrEmpty(returnData)) {
            return;
        }
        // The first row's primary key goes into the map under formType. For a key K the stored
        // JSON is a one-key map from formType to K, and the row's name becomes the displayed
        // object.
        map.put(FORM_TYPE_KEY, returnData.get(0).getPrimaryKeyValue());
        // The name is written on the pojo entry, while the JSON below goes through the model for
        // the same row.
        metricDefinitionEntryVo.setDimensionObject(returnData.get(0).getName());
        model.setValue(DIMENSION_OBJECT_JSON, JsonUtils.toJson(map), currRowIndex);
    }

    private void setDateType(ClosedCallBackEvent e) {
        String dateType = (String) e.getReturnData();
        // A dialog closed with no date type leaves the row's earlier selection and name.
        if (StringUtils.isEmpty(dateType)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Stored as a one-key map under "dateType".
        map.put(DATE_TYPE_KEY, dateType);
        IDataModel model = this.getView().getModel();
        int currEntryIndex = model.getEntryCurrentRowIndex(METRIC_DIMENSION_ENTRY);
        // The JSON is written before the enum lookup below, so a bad date type string leaves the
        // new JSON stored even though the display name is never set.
        model.setValue(DIMENSION_OBJECT_JSON, JsonUtils.toJson(map), currEntryIndex);
        // valueOf needs the exact name of an enum constant; any other string throws
        // IllegalArgumentException.
        MetricDimensionDateTypeEnum type = MetricDimensionDateTypeEnum.valueOf(dateType);
        String name = type.getName();
        // The displayed object is the enum's readable name, not the raw constant name stored in
        // the JSON.
        model.setValue(DIMENSION_OBJECT, name, currEntryIndex);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        MetricDefinitionVo pojo = this.getPojo();
        List<MetricDefinitionEntryVo> metricDimensionEntry = pojo.getMetricDimensionEntry();
        // Runs over every loaded row so that each one's field states match its stored type. A
        // typed row lets its type set up the row, and an untyped row gets its object field
        // disabled.
        for (int i = 0; i < metricDimensionEntry.size(); i++) {
            MetricDefinitionEntryVo metricDefinitionEntryVo = metricDimensionEntry.get(i);
            if (metricDefinitionEntryVo.getDimensionType() != null) {
                metricDefinitionEntryVo.getDimensionType().onChanged(getView(), i);
            } else {
                this.getView().setEnable(Boolean.FALSE, i, DIMENSION_OBJECT);
            }
        }
    }
}
