/*
 * Form plugin for a warning-exclusion record that rebuilds the rule entry whenever the warning
 * object changes, data is loaded or copied, or a save succeeds. A rebuild clears the entry grid
 * and collects the dimension fields of the warning object's metric mapping, followed by three
 * fixed conditions. It offers those as the condition combo items and creates one row per
 * condition, each with an EQUALS operator and chained to the next by AND. The warning object
 * picker is hooked in registerListener and limited to the filter from WarningConfigHelper.
 */
package kd.scmc.scmdi.form.plugin.form.ridding;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.business.metric.MetricDataHelper;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;
import kd.scmc.scmdi.form.common.helper.WarningConfigHelper;
import kd.scmc.scmdi.form.plugin.form.AbstractPojoPlugin;
import kd.scmc.scmdi.form.vo.ridding.WarningRidding;

/**
 * 预警排除表单插件
 *
 */
public class WarningRiddingFormPlugin extends AbstractPojoPlugin<WarningRidding> implements BeforeF7SelectListener {
    /**
     * Key of the warning object basedata field, shared by the picker listener and the property
     * switch.
     */
    private static final String WARNING_OBJECT = "warning_object";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit warningObj = getControl(WARNING_OBJECT);
        // Registering here lets beforeF7Select narrow the object list before the picker opens.
        warningObj.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case WARNING_OBJECT:
                changeEntry();
                break;
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        changeEntry();
        // The rebuild writes entry values, which would otherwise leave a freshly loaded record
        // flagged as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // Unlike afterLoadData, the changed flag is not cleared after this rebuild.
        changeEntry();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "save":
                // Once saved, the rows are rebuilt from the saved warning object, then the record is
                // marked clean again. A failed save keeps the user's unsaved edits.
                OperationResult result = afterDoOperationEventArgs.getOperationResult();
                // A null result is treated as a success.
                if (result == null || result.isSuccess()) {
                    changeEntry();
                    getModel().setDataChanged(false);
                }
                break;
        }
    }

    private void changeEntry() {
        IDataModel model = getModel();
        // Existing rows are dropped first, so any edits to the conditions are discarded by every
        // rebuild.
        model.deleteEntryData("ridding_rule_entry");
        WarningRidding warningRidding = getPojo();
        BosEntity warningObject = warningRidding.getWarningObject();
        // Without a warning object the entry stays empty and the combo keeps its previous items.
        if (warningObject == null) return;
        MetricMapping metricMapping = MetricDataHelper.getMetricMapping(warningObject.getNumber());
        // A missing mapping yields no dimension rows, leaving only the three fixed conditions.
        List<MetricMappingEntry> dimensionList = metricMapping == null ? new ArrayList<>() : metricMapping.getMappingEntryOfFiledType(FieldTypeEnum.DIMENSION);
        // Insertion order is kept: mapping dimensions first, fixed keys last; a repeated key keeps
        // its first position with the latest caption, so duplicates collapse to one row.
        Map<String, String> selectItems = new LinkedHashMap<>();
        dimensionList.forEach(metricMappingEntry -> selectItems.put(metricMappingEntry.getBizEntityFieldKey(), metricMappingEntry.getBizEntityFieldName()));
        selectItems.put("yjfa", ResManager.loadKDString("预警方案", "WarningRiddingFormPlugin_0", "scmc-scmdi-form", new Object[0]));
        selectItems.put("clzt", ResManager.loadKDString("处理状态", "WarningRiddingFormPlugin_1", "scmc-scmdi-form", new Object[0]));
        selectItems.put("yjjb", ResManager.loadKDString("预警级别", "WarningRiddingFormPlugin_2", "scmc-scmdi-form", new Object[0]));
        Set<Map.Entry<String, String>> entrySet = selectItems.entrySet();
        List<ComboItem> conditionItems = entrySet.stream().map(entryRow -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(entryRow.getKey());
            comboItem.setCaption(new LocaleString(entryRow.getValue()));
            return comboItem;
        }).collect(Collectors.toList());
        ComboEdit comboEdit = getView().getControl("condition_object");
        comboEdit.setComboItems(conditionItems);
        // Rows are created in one batch sized to the distinct keys, then filled by index in the
        // same iteration order.
        model.batchCreateNewEntryRow("ridding_rule_entry", entrySet.size());
        int index = 0;
        for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            getModel().setValue("condition_object", entry.getKey(), index);
            getModel().setValue("operator", "EQUALS", index);
            // Every row but the last is joined with AND; e.g. with two dimensions there are five
            // rows, rows 0 to 3 get AND and row 4 gets none.
            getModel().setValue("conjunction", iterator.hasNext() ? "AND" : null, index);
            index++;
        }
        // Refreshes the grid so the rebuilt rows and new combo items appear together.
        getView().updateView("ridding_rule_entry");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = ((BasedataEdit) evt.getSource()).getKey();
        if (WARNING_OBJECT.equals(key)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The picker dialog's caption is replaced before it opens.
            formShowParameter.setCaption(ResManager.loadKDString("预警对象选择", "EarlyWarningConfigPlugin_17", "scmc-scmdi-form", new Object[0]));
            beforeWarningObjF7Select(formShowParameter, "scmdi_metric_template");
        }
    }

    /**
     * 预警对象 选择器 过滤
     */
    private void beforeWarningObjF7Select(ListShowParameter showParameter, String baseEntityNumber) {
        // 获取预警对象过滤条件
        QFilter warningObjectF7Filter = WarningConfigHelper.getWarningObjectF7Filter();
        // Applies the shared warning-object filter, the same one the list plugin adds to its
        // filter panel.
        showParameter.getListFilterParameter().setFilter(warningObjectF7Filter);
    }
}
