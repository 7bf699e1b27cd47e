/*
 * Drives the edit form of a metric mapping, which pairs fields of a chosen business entity with
 * fields of a chosen metric model, row by row in the metric_mapping_entry grid. Before binding,
 * the metric model combo is filled from the metric service. After binding, the per-row metric
 * field combo is filled from that model's metric and dimension fields, and preset records are
 * locked. Picking a business entity field opens a column tree page, and its close callback writes
 * the chosen text and key into the current row; changing either header choice clears the matching
 * fields in every row. Delete is refused while the linked metric definition has assessment
 * targets, and save or entry deletion leaves at least one row in the grid.
 */
package kd.scmc.scmdi.form.plugin.form.mapping;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.modeler.api.response.FieldType;
import com.kingdee.bos.qing.modeler.api.response.ModelField;
import com.kingdee.bos.qing.modeler.api.response.ModelMeta;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.metric.MetricDefinition;
import kd.scmc.scmdi.business.metric.MetricServiceHolder;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.form.common.utils.colsselect.IColsSelectStrategy;
import kd.scmc.scmdi.form.common.utils.colsselect.MetricBizEntityColumnSelectStrategy;
import kd.scmc.scmdi.form.common.utils.colsselect.PageUtils;
import kd.scmc.scmdi.form.plugin.form.AbstractPojoPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads and writes the record through the MetricMapping pojo returned by getPojo, and also listens
 * for F7 list selection to narrow which forms may be chosen as the business entity.
 */
public class MetricMappingEditPlugin extends AbstractPojoPlugin<MetricMapping> implements BeforeF7SelectListener {

    /**
     * Keys of bos_formmeta query columns and of this form's header fields, entry grid and entry
     * fields; the switch statements below compare control, property and action keys against them.
     */
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String INHERIT_PATH = "inheritpath";
    public static final String BOS_FORM_META = "bos_formmeta";
    public static final String NAME = "name";
    public static final String TEXT = "text";
    public static final String BIZ_ENTITY = "biz_entity";
    public static final String METRIC_ENTITY_IDENTITY = "metric_entity_identity";
    public static final String METRIC_ENTITY_NAME = "metric_entity_name";
    /**
     * 元数据实体编码
     */
    public static final String METRIC_TEMPLATE_ENTITY = "scmdi_metric_template";

    public static final String BIZ_ENTITY_FIELD_NAME = "biz_entity_field_name";
    public static final String BIZ_ENTITY_FIELD_KEY = "biz_entity_field_key";
    public static final String METRIC_MAPPING_ENTRY = "metric_mapping_entry";
    public static final String METRIC_FIELD_NAME = "metric_field_name";
    public static final String METRIC_FIELD_KEY = "metric_field_key";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit bizEntity = this.getControl(BIZ_ENTITY);
        // Only the biz_entity control gets the F7 listener here.
        bizEntity.addBeforeF7SelectListener(this);

        // Click listeners on both name fields let beforeClick veto a click before click opens a
        // picker.
        this.addClickListeners(BIZ_ENTITY_FIELD_NAME, METRIC_FIELD_NAME);
    }

    @Override
    public void beforeClick(BeforeClickEvent e) {
        super.beforeClick(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();

        // A cancelled click never reaches click, so clickFieldName is not called while the
        // business entity is null; it would dereference that entity.
        switch (key) {
            case BIZ_ENTITY_FIELD_NAME:
                checkBizEntityInfo(e);
                break;
            case METRIC_FIELD_NAME:
                checkMetricEntityInfo(e);
                break;
            default:
                break;
        }
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEnable();
        // The metric field combo items depend on the bound record's metric model, so they are
        // rebuilt after each bind.
        setMetricDetailOptions();
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copied mapping starts disabled, the same as a new one.
        setDisableStatus();
    }

    /**
     * Marks the record disabled: enable 0, the current user as disabler and the current time as
     * the disable date.
     */
    private void setDisableStatus() {
        this.getView().getModel().setValue("enable", Integer.valueOf(0));
        this.getView().getModel().setValue("disabler", RequestContext.get().getCurrUserId());
        this.getView().getModel().setValue("disabledate", new Date());
    }

    /**
     * Preset records get their header fields and every row's entity field name and metric key
     * locked, and the save toolbars hidden; other records get them enabled and shown.
     */
    private void setEnable() {
        IFormView view = this.getView();
        Boolean isPreSet = this.getPojo().getSysPreset();
        view.setEnable(!isPreSet, new String[]{"number", "name", "biz_entity","metric_entity_identity","metric_desc","sys_preset"});
        // Entry cells are enabled per row index, so each existing row is set one at a time.
        int size = view.getModel().getDataEntity(true).getDynamicObjectCollection(METRIC_MAPPING_ENTRY).size();
        for (int i = 0; i < size; i++) {
            view.setEnable(!isPreSet, i,
                    new String[]{"biz_entity_field_name", "metric_field_key"});
        }
        view.setVisible(!isPreSet, new String[]{"bar_save","advcontoolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setDisableStatus();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A metricId passed by the opening form becomes metricdefid, the value the delete check in
        // beforeDoOperation looks up.
        Object metricId = formShowParameter.getCustomParam("metricId");
        if (metricId != null) {
            this.getModel().setValue("metricdefid", metricId);
        }
    }


    /**
     * Shows a tip and cancels the click when no business entity is chosen yet.
     */
    private void checkBizEntityInfo(BeforeClickEvent e) {
        IFormView view = this.getView();
        BosEntity bizEntity = this.getPojo().getBizEntity();
        if (bizEntity == null) {
            String errMsg = ResManager.loadKDString("请按要求填写“供应链指标”。",
                    "MetricDefinitionEditPlugin_0", "scmc-scmdi-form");
            view.showTipNotification(errMsg);
            e.setCancel(true);
        }
    }

    /**
     * Shows a tip and cancels the click when the metric model identity is null or empty.
     */
    private void checkMetricEntityInfo(BeforeClickEvent e) {
        IFormView view = this.getView();
        String metricEntityIdentity = this.getPojo().getMetricEntityIdentity();
        if (StringUtils.isEmpty(metricEntityIdentity)) {
            String errMsg = ResManager.loadKDString("请按要求填写“轻建模指标”。",
                    "MetricDefinitionEditPlugin_2", "scmc-scmdi-form");
            view.showTipNotification(errMsg);
            e.setCancel(true);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control source = (Control)e.getSource();
        String key = source.getKey();

        // Only the business entity field name opens a picker here; the metric field is set through
        // the metric_field_key combo, whose change propertyChanged handles.
        switch (key) {
            case BIZ_ENTITY_FIELD_NAME:
                BosEntity bizEntity = this.getPojo().getBizEntity();
                clickFieldName(bizEntity, key);
                break;
            case METRIC_FIELD_NAME:
                break;
            default:
                break;
        }
    }

    /**
     * The CloseCallBack uses the field key as its action id, which closedCallBack switches on to
     * route the returned selection.
     */
    private void clickFieldName(BosEntity bosEntity, String fieldName) {
        IFormView view = this.getView();
        String entityNumber = bosEntity.getNumber();
        IColsSelectStrategy colsSelectStrategy = new MetricBizEntityColumnSelectStrategy();
        PageUtils.showColsTreePage(view, entityNumber, colsSelectStrategy, new CloseCallBack(this, fieldName));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both keys narrow the list to the forms returned by getBizEntityF7Range.
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        switch (name) {
            case BIZ_ENTITY:
                beforeBizEntityF7Select(showParameter);
                break;
            case METRIC_ENTITY_IDENTITY:
                beforeBizEntityF7Select(showParameter);
                break;
            default:
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Items are set before binding, so the combo already holds them when the record's value is
        // bound.
        setMetricDefinitionOptions();
    }

    private void setMetricDefinitionOptions() {
        List<MetricDefinition> metricDefinitions = MetricServiceHolder.getMetricService().getMetricDefinitions();
        // Each metric definition becomes one item, with its id as value and its name as caption.
        List<ComboItem> metricDefinitionsSelect = metricDefinitions.stream().map(m -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(m.getId());
            comboItem.setCaption(new LocaleString(m.getName()));
            return comboItem;
        }).collect(Collectors.toList());
        ComboEdit comboEdit = this.getView().getControl(METRIC_ENTITY_IDENTITY);
        comboEdit.setComboItems(metricDefinitionsSelect);
    }

    private void setMetricDetailOptions() {
        String metricEntityId = this.getPojo().getMetricEntityIdentity();
        ModelMeta modelMeta;
        // With no model chosen, an empty field list is used, so the combo ends up with no items.
        if (StringUtils.isEmpty(metricEntityId)) {
            modelMeta = new ModelMeta();
            modelMeta.setFields(new ArrayList<>());
        } else {
            modelMeta = MetricServiceHolder.getMetricService().getModelMeta(metricEntityId);
        }
        List<ModelField> metricDetails = modelMeta.getFields();
        // Only metric and dimension fields are offered; for alias "Sales" and field name "amt" the
        // caption is "Sales(amt)" and the value "amt".
        List<ComboItem> metricDetailItems = metricDetails.stream().filter(f -> f.getFieldType() == FieldType.metric
                || f.getFieldType() == FieldType.dimension).map(m -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(m.getFieldName());
            comboItem.setCaption(new LocaleString(m.getAlias() + "(" + m.getFieldName() + ")"));
            return comboItem;
        }).collect(Collectors.toList());
        ComboEdit comboEdit = this.getView().getControl(METRIC_FIELD_KEY);
        comboEdit.setComboItems(metricDetailItems);
        //而且要把实体名称的值同时设置
        this.getPojo().setMetricEntityName(modelMeta.getModelName());
    }

    /**
     * 查询允许作为业务实体的基础表单的 formMetas
     *
     * @return DynamicObjectCollection 基础表单的 id
     */
    private static DynamicObjectCollection getBaseForms() {
        // The list holds one form number, so the query returns the id of at most the bos_formmeta
        // rows numbered scmdi_metric_template.
        List<String> baseFormNumbers = new ArrayList(10);

        // TODO 这里每开发一个元数据，就在这里添加其元数据实体编码
        baseFormNumbers.add(METRIC_TEMPLATE_ENTITY);

        QFilter qFilter = new QFilter(NUMBER, "in", baseFormNumbers);
        return QueryServiceHelper.query(BOS_FORM_META, ID, qFilter.toArray());
    }

    /**
     * 获取允许选择作为业务实体的表单 Map（key：number, value：name）
     *
     * @return Map<String,String>  允许作为业务实体的表单 map
     */
    public static Map<String, String> getBizEntityF7Range() {

        // Returns a number-to-name map of every form whose inherit path contains the id of a base
        // form; an empty map when no base form is found.
        Map<String, String> numberToName = new HashMap<>(16);

        DynamicObjectCollection baseForms = getBaseForms();
        QFilter inheritPathFilter = null;
        for (DynamicObject baseForm : baseForms) {
            // For base form ids A and B the combined filter is inheritpath like %A% or inheritpath
            // like %B%.
            QFilter filter = new QFilter(INHERIT_PATH, "like", "%" + baseForm.getString(ID) + "%");
            if (inheritPathFilter == null) {
                inheritPathFilter = filter;
            } else {
                inheritPathFilter.or(filter);
            }
        }

        // 没有查到基础表单时不再查询
        if (inheritPathFilter != null) {
            DynamicObjectCollection formMetas = QueryServiceHelper.query(BOS_FORM_META, String.join(",", NUMBER, NAME)
                , inheritPathFilter.toArray());
            for (DynamicObject formMeta : formMetas) {
                String name = formMeta.getString(NAME);
                String number = formMeta.getString(NUMBER);
                // A repeated number keeps the name of the last row read.
                numberToName.put(number, name);
            }
        }
        return numberToName;
    }


    /**
     * Limits the F7 list to forms whose number is a key of getBizEntityF7Range.
     */
    private void beforeBizEntityF7Select(ListShowParameter showParameter) {
        Map<String, String> bizEntityNumberMap = getBizEntityF7Range();
        QFilter qFilter = new QFilter(NUMBER, "in", bizEntityNumberMap.keySet());
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // The action id is the field key given to CloseCallBack in clickFieldName.
        String actionId = e.getActionId();

        switch (actionId) {
            case BIZ_ENTITY_FIELD_NAME:
                callBackFieldName(e, actionId);
                break;
            case METRIC_FIELD_NAME:
                callBackFieldName(e, actionId);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first element of the returned array is used: for
     * [{"text":"Material","fieldName":"material"}] the row's name field gets "Material" and its
     * key field gets "material", in the grid's current row.
     */
    private void callBackFieldName(ClosedCallBackEvent e, String fieldName) {
        JSONArray data = parseReturnData(e);
        // A null or empty selection leaves the row unchanged.
        if (data == null || data.isEmpty()) return;

        JSONObject dataJson = JSONObject.parseObject(data.get(0).toString());

        IDataModel model = this.getModel();
        // 当前分录选中行
        int currEntryIndex = model.getEntryCurrentRowIndex(METRIC_MAPPING_ENTRY);

        if (BIZ_ENTITY_FIELD_NAME.equals(fieldName)) {
            model.setValue(fieldName, dataJson.get(TEXT),currEntryIndex);
            model.setValue(BIZ_ENTITY_FIELD_KEY, dataJson.get("fieldName"), currEntryIndex);
        }
        if (METRIC_FIELD_NAME.equals(fieldName)) {
            model.setValue(fieldName, dataJson.get(TEXT),currEntryIndex);
            model.setValue(METRIC_FIELD_KEY, dataJson.get("fieldName"), currEntryIndex);
        }
    }

    /**
     * Any failure, including return data that is not a String, is rethrown as KDBizException with
     * the cause's message.
     */
    private JSONArray parseReturnData(ClosedCallBackEvent evt) {
        Object data = evt.getReturnData();
        try {
            return JSON.parseArray((String) data);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        // The current row is read once and passed to whichever handler runs.
        int currRowIndex = model.getEntryCurrentRowIndex(METRIC_MAPPING_ENTRY);
        String name = e.getProperty().getName();
        switch (name) {
            case BIZ_ENTITY_FIELD_NAME:
                //业务实体字段名称被清空时把它映射的key一同清空
                clearBizFieldKey(model, currRowIndex);
                break;
            case METRIC_FIELD_KEY:
                // The selected key's alias and field type are copied into the same row; a cleared
                // key clears them.
                setMetricFieldName(currRowIndex);
                break;
            case BIZ_ENTITY:
                // A new business entity makes every row's entity field key and name stale.
                clearBizFields();
                break;
            case METRIC_ENTITY_IDENTITY:
                // The combo is reloaded for the new model before all rows' metric fields are
                // cleared.
                setMetricDetailOptions();
                clearMetricFields();
                break;
            default:
        }
    }

    /**
     * Looks up the row's metric key in the fields of the chosen model and copies that field's
     * alias into the row's name and its type code, as a string, into field_type. A null key
     * matches no field, so that row's name and type are cleared.
     */
    private void setMetricFieldName(int currRowIndex) {
        MetricMapping pojo = this.getPojo();
        MetricMappingEntry row = pojo.getMetricMappingEntry().get(currRowIndex);
        ModelField
            modelField =
            MetricServiceHolder.getMetricService().getModelMeta(pojo.getMetricEntityIdentity()).getFields().stream()
                .filter(field -> field.getFieldName().equals(row.getMetricFieldKey())).findFirst().orElse(null);
        if (modelField == null) {
            // A cleared key leaves no model field: its name and type go with it.
            this.getModel().setValue("field_type", null, currRowIndex);
            row.setMetricFieldName(null);
            return;
        }
        String metricFieldName = modelField.getAlias();
        FieldType fieldType = modelField.getFieldType();
        this.getModel().setValue("field_type", String.valueOf(fieldType.getFieldType()) ,currRowIndex);
        row.setMetricFieldName(metricFieldName);
    }

    /**
     * Empties the entity field key and name of every row, then refreshes the grid so the cleared
     * values are shown.
     */
    private void clearBizFields() {
        IDataModel model = this.getModel();
        model.beginInit();
        this.getPojo().getMetricMappingEntry().forEach(metricMappingEntry -> {
            metricMappingEntry.setBizEntityFieldKey("");
            metricMappingEntry.setBizEntityFieldName("");
        });
        model.endInit();
        this.getView().updateView(METRIC_MAPPING_ENTRY);
    }

    /**
     * Empties the metric field key and name and nulls the field type of every row, then refreshes
     * the grid.
     */
    private void clearMetricFields() {
        IDataModel model = this.getModel();
        model.beginInit();
        this.getPojo().getMetricMappingEntry().forEach(metricMappingEntry -> {
            metricMappingEntry.setMetricFieldKey("");
            metricMappingEntry.setMetricFieldName("");
            metricMappingEntry.setFieldType(null);
        });
        model.endInit();
        this.getView().updateView(METRIC_MAPPING_ENTRY);
    }

    /**
     * Clears the key only when the name is null or empty; a name replaced by another value keeps
     * its key, since the picker callback sets both.
     */
    private void clearBizFieldKey(IDataModel model, int currRowIndex) {
        model.beginInit();
        MetricMappingEntry metricMappingEntry = this.getPojo().getMetricMappingEntry().get(currRowIndex);
        String bizEntityFieldName = metricMappingEntry.getBizEntityFieldName();
        if (StringUtils.isEmpty(bizEntityFieldName)) {
            metricMappingEntry.setBizEntityFieldKey("");
        }
        this.getView().updateView(METRIC_MAPPING_ENTRY, currRowIndex);
        model.endInit();
    }

    /**
     * 删除前判断对应的供应链指标是否已制定目标
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();

        if(StringUtils.equals(operate.getOperateKey(), "delete")){
            // A mapping with no metric definition is deleted without any target query.
            Object metricId = this.getModel().getValue("metricdefid");
            if (metricId == null) {
                return;
            }
            QFilter qFilter = new QFilter("metricdefinitionid", "=", metricId);
            boolean exists = QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[] {qFilter});
            if(exists){
                // The error is prefixed with the mapping number, and the operation is cancelled.
                String number = (String) this.getModel().getValue("number");
                String tip = number + ResManager.loadKDString("：该指标映射对应的供应链指标已制定目标，不能被删除。",
                    "MetricDefinitionEditPlugin_6", "scmc-scmdi-form");
                this.getView().showErrorNotification(tip);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Deleting the last row leaves the grid empty, so a blank row is added back.
        if (operateKey.equals("deleteentry")) {
            createNewEntry();
            return;
        }
        if (operateKey.equals("save")) {
            // After save the grid keeps at least one row, and an open parent view is refreshed and
            // its actions are sent to the client.
            createNewEntry();
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * Adds a row only when the grid is empty, so this never adds more than one.
     */
    private void createNewEntry() {
        // 分录为空时默认新增一行数据
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(METRIC_MAPPING_ENTRY);
        if (entryEntity.isEmpty()) {
            getModel().createNewEntryRow(METRIC_MAPPING_ENTRY);
        }
    }

}
