/*
 * Lets the user edit a warning rule's filter condition and hands it back to the parent form. When
 * new data is created, the filter grid is cleared and its columns are built from the entity whose
 * number arrives in the "warning_object" custom parameter. Any condition passed as JSON in
 * "filter_condition_json_tag" is then preloaded into the grid. Clicking "btnok" serializes the
 * grid's condition with the same FilterCondition JSON format, returns it to the parent and closes
 * the view.
 */
package kd.scmc.scmdi.form.plugin.form.warning.rule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 预警规则编辑界面插件
 */
public class WarningRuleEditPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the OK button so that click below receives its events; without it the
        // condition is never returned.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs on new data, so the grid's columns and preset condition are rebuilt each time the
        // form opens fresh.
        this.bindCondition();
    }

    private void bindCondition() {
        String entityNumber = this.getView().getFormShowParameter().getCustomParam("warning_object");
        final FilterGrid filterGrid = getControl("filtergridap");
        // 先清空过滤条件，再按传入的条件重新赋值
        filterGrid.SetValue(new ArrayList());
        // With no entity number the grid gets no entity and an empty column list, so no field can
        // be picked.
        if (StringUtils.isNotEmpty(entityNumber)) {
            final MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(mainEntityType);
            getFilterFieldsParameter.setbCompatibleProductMode(false);
            getFilterFieldsParameter.setNeedFieldCompareType(true);
            List<Map<String, Object>> columns = EntityTypeUtil.createFilterColumns(getFilterFieldsParameter);
            filterGrid.setEntityNumber(mainEntityType.getName());
            filterGrid.setFilterColumns(columns);
        } else {
            filterGrid.setEntityNumber(null);
            filterGrid.setFilterColumns(new ArrayList<>());
        }
        // Pushes the new entity and columns to the client before the condition is set on the grid.
        this.getView().updateView("filtergridap");
        final String json = this.getView().getFormShowParameter().getCustomParam("filter_condition_json_tag");
        // Empty or missing JSON gives a null condition, which leaves the grid cleared.
        final FilterCondition condition = StringUtils.isEmpty(json) ? null : (FilterCondition) SerializationUtils.fromJsonString(json, FilterCondition.class);
        filterGrid.SetValue(condition);

    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        if ("btnok".equals(control.getKey())) {
            this.returnFilterJson();
        }
    }

    private void returnFilterJson() {
        final FilterGrid filterGrid = this.getView().getControl("filtergridap");
        final FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition condition = filterGridState.getFilterCondition();
        String filterConditionTextJson = null;
        // With no condition in the grid, null is returned to the parent instead of a JSON string.
        if (condition != null) {
            filterConditionTextJson = SerializationUtils.toJsonString(condition);
        }
        IFormView view = this.getView();
        view.returnDataToParent(filterConditionTextJson);
        view.close();
    }
}
