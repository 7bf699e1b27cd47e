/*
 * Drives a form for setting and browsing the performance targets of one metric. The header comes
 * from the show parameters, the metric's stored targets fill the targetentry card list, and the
 * selected target is copied into the form fields. The values grid is a child form shown inside
 * flexpanelap3, and its page id is kept in the page cache under TABLE_PAGE_ID. Save and submit
 * first serialize that grid into targetvaluejson_tag and validate it. After the platform
 * operation, the matching server operation runs on scmdi_assesstarget, then the list, the
 * selection and the buttons are rebuilt. Changing dimensions goes through a modal picker, a
 * confirmation when filled dimensions would be dropped, and a regenerated grid.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.scmdi.common.enumeration.PeriodType;
import kd.scmc.scmdi.common.pojo.DimensionEntryInfo;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.JsonUtils;
import kd.scmc.scmdi.common.utils.StyleUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * <p>
 * <b>绩效目标管理表单插件</b>
 * </p>
 *
 */
public class AssessTargetFormPlugin extends AbstractFormPlugin implements RowClickEventListener {
    /**
     * Page cache key for the page id of the embedded values grid form. It is written by
     * generateTable and read by getFulfilledDimensions and getValueStorageEntity, so those two
     * depend on a grid having been generated in this page.
     */
    private static final String TABLE_PAGE_ID = "TABLE_PAGE_ID";
    /**
     * Entity form id used for every load, new object and server operation in this plugin.
     */
    private static final String ASSESS_TARGET = "scmdi_assesstarget";

    /**
     * Row clicks on targetentry reach entryRowClick, and clicks on the four listed keys reach
     * click.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getControl("targetentry");
        entryGrid.addRowClickListener(this);
        addClickListeners("detail", "assessdimension", "set_target_label", "buttonap");
    }

    /**
     * The order matters. The header is set first because getTargetList reads metricdefinitionid
     * from the model. The entry list is filled before page init because
     * setTargetFormBySelectedTarget reads the grid selection. Buttons and the split container come
     * last because they read billstatus and assesscyclegrain, which init sets.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 指标头部信息
        setMetricHeadInfo();
        List<DynamicObject> targets = getTargetList();
        fulfillTargetEntryList(targets);
        // Only "goalsetting" and "querygoal" trigger an init. Any other value leaves just the
        // filled list and an empty form.
        String type = this.getView().getFormShowParameter().getCustomParam("type");
        if ("goalsetting".equals(type)) {
            goalSettingPageInitSetting(targets);
        } else if ("querygoal".equals(type)) {
            goalQueryPageInitSetting(targets);
        }
        setBillButtonVisibleByStatus();
        setSplitContainerVisible();
    }

    // region 初始化
    /**
     * 初始化指标头部信息
     */
    private void setMetricHeadInfo() {
        // Copies six custom params into header fields. metricId is cast to Long and the name and
        // rate to String, so a param of another type throws ClassCastException here.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Long metricId = (Long) customParams.get("metricId");
        this.getModel().setValue("metricdefinitionid", metricId);
        Object metricNumber = customParams.get("metricNumber");
        this.getModel().setValue("metricnum", metricNumber);
        String metricName = (String) customParams.get("metricName");
        this.getModel().setValue("metricname", metricName);
        Object metricGroup = customParams.get("metricGroup");
        this.getModel().setValue("metricgroup", metricGroup);
        String statRate = (String) customParams.get("statrate");
        this.getModel().setValue("statrate", statRate);
        Object metricDefinition = customParams.get("metricDefinition");
        this.getModel().setValue("metricdefinition", metricDefinition);
    }

    /**
     * 获取绩效目标集合
     *
     * @return 绩效目标集合
     */
    private List<DynamicObject> getTargetList() {
        // Loads every target of the current metric, newest assessyear first, and returns the map's
        // values as a list. Callers treat a position in this list as the row index in targetentry,
        // so each reload must come back in the same order as the rows built from it.
        Long metricId = getMetricDefinitionId();
        QFilter filter = new QFilter("metricdefinitionid", "=", metricId);
        // Only these properties are loaded, and fulfillTargetForm and the entry list read no
        // others.
        Map<Object, DynamicObject> assessTargetMap = BusinessDataServiceHelper.loadFromCache(ASSESS_TARGET, "id,assesscyclegrain,assessyear,assessdimension,assess_dimension_json_tag,billstatus,targetvaluejson_tag,metricdefinitionid,creator,createtime,modifier,modifytime", new QFilter[]{filter}, "assessyear desc");
        return assessTargetMap.values().stream().collect(Collectors.toList());
    }

    /**
     * 绩效目标查询页面--初始化
     *
     * @param targets 绩效目标集合
     */
    private void goalQueryPageInitSetting(List<DynamicObject> targets) {
        // 目标库卡片按钮不可见
        this.getView().setVisible(false, "cardentryfixrowap");
        // 绩效目标按钮组可见
        this.getView().setVisible(true, "buttonap");
        // 目标集合为空，返回
        if (targets == null || targets.isEmpty()) {
            return;
        }
        // Shows the selected row's target, or row 0 when nothing is selected.
        setTargetFormBySelectedTarget(targets);
    }

    /**
     * 绩效目标设定页面--初始化
     *
     * @param targets 绩效目标集合
     */
    private void goalSettingPageInitSetting(List<DynamicObject> targets) {
        // statrate must be non-null here, since equals is called on it directly.
        String statRate = (String) this.getModel().getValue("statrate");
        // 不显示绩效目标按钮
        this.getView().setVisible(false, "buttonap");
        // 按照月季年考核
        boolean periodic = statRate.equals("MONTH") || statRate.equals("QUARTER") || statRate.equals("YEAR");
        // Three cases. A periodic rate always starts a new draft, for the year after the latest
        // stored one, with a fresh grid. A non-periodic rate with stored targets shows the
        // selected stored target. With no targets at all, a new CONSTANT draft is created.
        if (periodic) {
            this.getModel().setValue("assesscyclegrain", statRate);
            setNewFormValues(targets);
            generateTable();
        } else if (!targets.isEmpty()) {
            setTargetFormBySelectedTarget(targets);
        } else {
            this.getModel().setValue("assesscyclegrain", "CONSTANT");
            // Passing null makes getNewTargetYear return the current date.
            setNewFormValues(null);
            generateTable();
        }
    }

    /**
     * 设置新建绩效目标表单的默认值
     *
     * @param targets 考核目标集合
     */
    private void setNewFormValues(List<DynamicObject> targets) {
        // Resets the form to a blank draft with status A, no dimensions and no values, and the
        // current user and time as creator and modifier. Clearing id makes saveOrSubmitOperate
        // create a new entity. It also makes fulfillTargetForm see a changed id and rebuild the
        // grid when a stored target is chosen later.
        this.getModel().setValue("assessyear", getNewTargetYear(targets));
        this.getModel().setValue("billstatus", "A");
        this.getModel().setValue("assessdimension", null);
        this.getModel().setValue("assess_dimension_json_tag", null);
        this.getModel().setValue("targetvaluejson_tag", null);
        this.getModel().setValue("creator", RequestContext.get().getCurrUserId());
        this.getModel().setValue("createtime", new Date());
        this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
        this.getModel().setValue("modifytime", new Date());
        this.getModel().setValue("id", null);
    }

    /**
     * 填充目标选单
     *
     * @param targetList 目标集合
     */
    private void fulfillTargetEntryList(List<DynamicObject> targetList) {
        // 先删除所有开始存储的数据
        this.getModel().deleteEntryData("targetentry");
        // 目标集合为空，返回
        if (targetList == null || targetList.isEmpty()) {
            return;
        }
        // Row i is filled from targetList index i. All rows are created in one batch before any
        // value is set.
        int i = 0;
        IFormView view = this.getView();
        this.getModel().batchCreateNewEntryRow("targetentry", targetList.size());
        for (DynamicObject assessTarget : targetList) {
            CardEntry cardEntry = view.getControl("targetentry");
            Object status = assessTarget.get("billstatus");
            this.getModel().setValue("entryassessyear", assessTarget.get("assessyear"), i);
            this.getModel().setValue("status", status, i);
            this.getModel().setValue("targetid", assessTarget.get("id"), i);
            this.getModel().setValue("dimension", assessTarget.getString("assessdimension"), i);
            // 将指标的不同状态，设置不同的状态显示样式，填充到单元格中
            Map<String, Object> entryFieldsMap = new HashMap<>(1);
            // For a status other than A, B or C, colorMap stays null and the row's status style
            // entry is null.
            Map<String, Object> colorMap = null;
            if ("A".equals(status)) {
                // 灰色
                colorMap = StyleUtils.getColorMap("#F5F5F5", "#666666", "#CCCCCC");
            }
            if ("B".equals(status)) {
                // 蓝色
                colorMap = StyleUtils.getColorMap("#F2F9FF", "#276FF5", "#85B8FF");
            }
            if ("C".equals(status)) {
                // 绿色
                colorMap = StyleUtils.getColorMap("#F2FFF5", "#1BA854", "#6DD18E");
            }
            entryFieldsMap.put("status", colorMap);
            // The style is attached per row index under the card entry's own key.
            cardEntry.setCustomProperties(cardEntry.getKey(), i, entryFieldsMap);
            i++;
        }
    }
    // endregion

    // region 绩效目标设定
    /**
     * 根据选择的目标，填充表单
     *
     * @param targets 绩效目标集合
     */
    private void setTargetFormBySelectedTarget(List<DynamicObject> targets) {
        // 目标集合为空，返回
        if (targets == null || targets.isEmpty()) {
            return;
        }
        EntryGrid entryGrid = getControl("targetentry");
        // Uses the first selected row, or selects row 0 when none is selected. The index is
        // applied directly to targets, so targets must match the row order.
        int selectedIndex;
        if (entryGrid.getSelectRows().length == 0) {
            selectedIndex = 0;
            entryGrid.selectRows(0,true);
        } else {
            selectedIndex = entryGrid.getSelectRows()[0];
        }
        DynamicObject assessTarget = targets.get(selectedIndex);
        fulfillTargetForm(assessTarget);
        // Refreshed because the copied target may have switched the grain to or from CONSTANT.
        setSplitContainerVisible();
    }

    /**
     * 设置列表区可见与不可见，表单区域可见与不可见
     */
    private void setSplitContainerVisible() {
        // CONSTANT hides the left list panel and the year field. Any other grain, including null,
        // shows them.
        SplitContainer splitContainer = this.getControl("splitcontainerap");
        String value = (String) this.getView().getModel().getValue("assesscyclegrain");
        splitContainer.hidePanel(SplitDirection.left, "CONSTANT".equals(value));
        this.getView().setVisible(!"CONSTANT".equals(value), "assessyear");
    }

    /**
     * 填充绩效目标表单
     *
     * @param assessTarget 绩效目标
     */
    private void fulfillTargetForm(DynamicObject assessTarget) {
        // Copies every stored field except id, which is set below only when it differs.
        this.getModel().setValue("assesscyclegrain", assessTarget.get("assesscyclegrain"));
        this.getModel().setValue("assessyear", assessTarget.get("assessyear"));
        this.getModel().setValue("assessdimension", assessTarget.get("assessdimension"));
        this.getModel().setValue("billstatus", assessTarget.get("billstatus"));
        this.getModel().setValue("targetvaluejson_tag", assessTarget.get("targetvaluejson_tag"));
        this.getModel().setValue("creator", assessTarget.get("creator"));
        this.getModel().setValue("createtime", assessTarget.get("createtime"));
        this.getModel().setValue("modifier", assessTarget.get("modifier"));
        this.getModel().setValue("modifytime", assessTarget.get("modifytime"));
        this.getModel().setValue("assess_dimension_json_tag", assessTarget.get("assess_dimension_json_tag"));
        // 如果切换到了别的目标，则重新生成下方表格
        // The stored target's id is the receiver: the form's id may be cleared (new or deleted target).
        if (!assessTarget.get("id").equals(this.getModel().getValue("id"))) {
            // Because the grid is rebuilt only on a changed id, clicking the row already shown
            // keeps unsaved edits in the child grid.
            this.getModel().setValue("id", assessTarget.get("id"));
            generateTable();
        }
    }
    // endregion

    // region 切换按钮操作
    @Override
    public void click(EventObject evt) {
        // buttonap and set_target_label both start a new target.
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 新增考核目标
        if ("buttonap".equals(key) || "set_target_label".equals(key)) {
            addNewTarget();
        } else if ("detail".equals(key)) {
            // 查看考核对象详细信息
            showMetricDetail();
        } else if ("assessdimension".equals(key)) {
            // 考核对象维度F7字段
            showMetricDimensionF7();
        }
    }

    /**
     * 显示考核对象维度F7
     */
    private void showMetricDimensionF7() {
        // Opens the dimension picker as a modal for the current metric. The action id
        // assessdimension routes its result through closedCallBack to dimensionF7CloseCallBack.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("scmdi_assessdimension");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Long metricId = this.getView().getFormShowParameter().getCustomParam("metricId");
        formShowParameter.setCustomParam("metricId", metricId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "assessdimension"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 展现考核对象详细信息
     */
    private void showMetricDetail() {
        // Opens the metric definition in view mode in a new main tab. When the caller passed a
        // pageId whose view still exists, that id is passed on; otherwise the platform assigns
        // one.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("scmdi_metrics_def");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.VIEW);
        Object id = formShowParameter.getCustomParam("metricId");
        baseShowParameter.setPkId(id);
        String pageId = formShowParameter.getCustomParam("pageId");
        if (pageId != null && this.getView().existView(pageId)) {
            baseShowParameter.setPageId(pageId);
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 新增考核目标
     */
    private void addNewTarget() {
        // Shows the fixed card row and clears the selection with an empty array. Then it reloads
        // targets and runs the setting init whatever the page type is. With a periodic rate this
        // yields a draft for the next year; with a non-periodic rate and stored targets, the
        // selection fallback shows row 0 instead.
        this.getView().setVisible(true, "cardentryfixrowap");
        EntryGrid entryGrid = getControl("targetentry");
        // 除去选中的行列
        entryGrid.selectRows(new int[0], 0);
        List<DynamicObject> targetList = getTargetList();
        goalSettingPageInitSetting(targetList);
        setBillButtonVisibleByStatus();
    }
    // endregion

    // region 维度选择
    /**
     * 获取指标定义ID
     *
     * @return 指标定义ID
     */
    private Long getMetricDefinitionId() {
        // The stored value is read as a String and parsed. Null or non-numeric text throws
        // NumberFormatException.
        Object metricId = this.getModel().getValue("metricdefinitionid");
        Long id = Long.valueOf((String) metricId);
        return id;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the assessdimension action is handled; other callbacks go to the superclass alone.
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "assessdimension")) {
            dimensionF7CloseCallBack(closedCallBackEvent);
        }
    }

    /**
     * 绩效对象维度F7关闭后处理
     *
     * @param closedCallBackEvent 绩效对象维度F7关闭事件
     */
    private void dimensionF7CloseCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Null return data means the picker was closed without a choice, so nothing changes.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        List<DimensionEntryInfo> selectedDimensions = (List<DimensionEntryInfo>) closedCallBackEvent.getReturnData();
        String dimensionListJson = JsonUtils.toJson(selectedDimensions);
        String assessDimensionJsonTag = (String) this.getModel().getValue("assess_dimension_json_tag");
        // Compares serialized JSON, so the same dimensions in a different order count as a change.
        // A new target has no stored tag yet.
        if (dimensionListJson.equals(assessDimensionJsonTag)) {
            // Same selection as stored: only the display text is refreshed, and the grid and
            // values stay.
            setDimensionNameText(selectedDimensions);
            return;
        }

        // 判断哪些维度原来已经填了，弹框提示确认哪些清除
        Set<DimensionEntryInfo> fulfilledDimensions = getFulfilledDimensions();
        // Null means no grid page is cached. Otherwise, removing the selected dimensions leaves
        // the filled ones the new choice would drop. For example, filled {A,B} with selection
        // {B,C} leaves {A}, which triggers the confirmation naming A. Removal relies on
        // DimensionEntryInfo equality.
        if (fulfilledDimensions != null) {
            fulfilledDimensions.removeAll(selectedDimensions);
        }
        // No filled data would be lost, so the new dimensions are applied without asking.
        if (fulfilledDimensions == null || CommonUtils.isNullOrEmpty(fulfilledDimensions)) {
            generateTableByNewDimension(dimensionListJson, selectedDimensions);
            return;
        }
        String message = ResManager.loadKDString("确认是否更新维度？", "AssessTargetFormPlugin_dimensionF7CloseCallBack_1",
                "scmc-scmdi-form");
        String dimNames = fulfilledDimensions.stream().map(DimensionEntryInfo::getDimensionName).collect(Collectors.joining(","));
        String messageDetail = String.format(ResManager.loadKDString("原有的“%1$s”维度下已有数据，更新后维度下的数据将清除。", "AssessTargetFormPlugin_dimensionF7CloseCallBack_2",
                "scmc-scmdi-form"), dimNames);
        // The confirm result arrives in a later callback, so the pending JSON is kept in the page
        // cache until dimensionChangedConfirmCallBack reads and removes it.
        getView().getPageCache().putBigObject("assess_dimension_json_tag", dimensionListJson);
        getView().showConfirm(message, messageDetail, MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("updateDimensions", this));
    }

    /**
     * 设置考核对象维度输入框中显示的文本
     *
     * @param dimensionList 考核对象维度列表
     */
    private void setDimensionNameText(List<DimensionEntryInfo> dimensionList) {
        // Dimension names are joined with commas and cut to 500 by CommonUtils.subString, so a
        // long selection shows truncated text.
        this.getModel().setValue("assessdimension", CommonUtils.subString(dimensionList.stream().map(DimensionEntryInfo::getDimensionName).collect(Collectors.joining(",")), 500));
    }

    /**
     * 取得填充维度的列表
     *
     * @return 填充的维度
     */
    private Set<DimensionEntryInfo> getFulfilledDimensions() {
        // Null means no grid has been generated in this page yet.
        String pageId = this.getView().getPageCache().get(TABLE_PAGE_ID);
        if (pageId == null) {
            return null;
        }
        DynamicObject dataEntity = this.getView().getView(pageId).getModel().getDataEntity(true);
        // assesscyclegrain must be the name of a PeriodType constant; PeriodType.valueOf throws
        // for any other value, including null.
        ValueStorageEntity valueStorageEntity = new ValueStorageEntity(dataEntity, getDimensionList(), PeriodType.valueOf((String) this.getModel().getValue("assesscyclegrain")));
        return valueStorageEntity.getFulfilledDimensions();
    }
    // endregion

    // region 维度更新确认

    /**
     * 消息弹窗关闭回调处理
     *
     * @param messageBoxClosedEvent 消息弹窗关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the updateDimensions confirmation is handled here.
        if ("updateDimensions".equals(messageBoxClosedEvent.getCallBackId())) {
            dimensionChangedConfirmCallBack(messageBoxClosedEvent);
        }
    }

    /**
     * 维度改变确认回调
     *
     * @param messageBoxClosedEvent 消息窗口关闭事件
     */
    private void dimensionChangedConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Reads the JSON parked by dimensionF7CloseCallBack. Empty text gives an empty dimension
        // list.
        String dimensionJson = this.getPageCache().getBigObject("assess_dimension_json_tag");
        List<DimensionEntryInfo> dimensionEntryInfos = StringUtils.isEmpty(dimensionJson) ? new ArrayList<>() : JsonUtils.fromJsonToList(dimensionJson, DimensionEntryInfo.class);
        // Only Yes applies the new dimensions. No keeps the old dimensions, the grid and its
        // values.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            generateTableByNewDimension(dimensionJson, dimensionEntryInfos);
        }
        // Removed on both answers so a stale selection cannot be applied later.
        this.getPageCache().remove("assess_dimension_json_tag");
    }

    /**
     * 根据新的维度生成新的表格
     *
     * @param dimensionJson        新的维度json
     * @param dimensionEntryInfos  新的维度列表
     */
    private void generateTableByNewDimension(String dimensionJson, List<DimensionEntryInfo> dimensionEntryInfos) {
        // The order matters. getValueStorageEntity reads the old dimension tag, so the current
        // grid is captured under the old dimensions before the new list is set. The new values
        // JSON and then the new tag are stored, and the grid is rebuilt from both. Writing the tag
        // first would read the grid with the wrong dimension list.
        setDimensionNameText(dimensionEntryInfos);
        ValueStorageEntity valueStorageEntity = getValueStorageEntity();
        valueStorageEntity.setNewDimensions(dimensionEntryInfos);
        this.getModel().setValue("targetvaluejson_tag", valueStorageEntity.toJsonString());
        this.getModel().setValue("assess_dimension_json_tag", dimensionJson);
        generateTable();
    }
    // endregion

    // region 目标纵览
    /**
     * 目标纵览中的行点击处理
     *
     * @param evt 点击事件
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        // Only clicks on the targetentry list select a target.
        if ("targetentry".equals(entryGrid.getKey())) {
            showSelectedTarget();
        }
    }

    /**
     * 显示选中的目标
     */
    private void showSelectedTarget() {
        // Reloads targets and takes the first selected row's index into that list.
        // fulfillTargetForm rebuilds the grid only when that target's id differs from the form's.
        EntryGrid entryGrid = getControl("targetentry");
        int[] selectRows = entryGrid.getSelectRows();
        // 选中行
        int selectRow = selectRows[0];
        // 填充绩效目标表单
        fulfillTargetForm(getTargetList().get(selectRow));
        setBillButtonVisibleByStatus();
    }
    // endregion

    // region 关闭、显示功能按钮
    /**
     * 根据单据状态，设置功能按钮可用与不可用
     */
    private void setBillButtonVisibleByStatus() {
        // Shows and enables toolbar items for status A, B or C. Any other status leaves the items
        // as they were, but the header panels are still disabled below.
        String billStatus = (String) this.getView().getModel().getValue("billstatus");
        if ("A".equals(billStatus)) {
            this.getView().setVisible(false, "baritemap3");
            this.getView().setVisible(true, "baritemap", "baritemap1", "baritemap4");
            this.getView().setEnable(false, "unsubmit");
            this.getView().setEnable(true, "baritemap1");
        } else if ("B".equals(billStatus)) {
            this.getView().setVisible(false, "baritemap", "baritemap4");
            this.getView().setEnable(false, "baritemap1");
            this.getView().setVisible(true, "baritemap3", "baritemap1");
            this.getView().setEnable(true, "unsubmit");
            this.getView().setEnable(false, "unaudit");
            this.getView().setEnable(true, "baritemap3");
        } else if ("C".equals(billStatus)) {
            this.getView().setVisible(false, "baritemap", "baritemap1", "baritemap4");
            this.getView().setVisible(true, "baritemap3");
            this.getView().setEnable(false, "baritemap3");
            this.getView().setEnable(true, "unaudit");
        }
        // 未提交状态 指标头信息可编辑，提交后不可编辑
        boolean editable = "A".equals(billStatus);
        // The header panels and the grid container are editable only in status A.
        this.getView().setEnable(editable, "fieldsetpanelap1", "fieldsetpanelap2", "flexpanelap3");
        Object id = this.getView().getModel().getValue("id");
        // A target with no saved id (null, or zero as Integer or Long) hides baritemap4 whatever
        // its status.
        if (id == null || id.equals(0) || id.equals(0L)) {
            this.getView().setVisible(false, "baritemap4");
        }
    }
    // endregion

    /**
     * 获取新增目标的年度
     *
     * @param targetList 目标年视图集合
     * @return 新目标的年度
     */
    private Date getNewTargetYear(List<DynamicObject> targetList) {
        // With no targets, the new year is today. Otherwise the latest stored assessyear plus one
        // year is used via Joda DateTime, keeping its month, day and time; for example, stored
        // years Y and Y-1 give Y+1.
        if (targetList == null || targetList.isEmpty()) {
            return new Date();
        }
        Date currentMaxDate = targetList.stream().map(data -> data.getDate("assessyear"))
            .sorted(Comparator.reverseOrder()).findFirst().get();
        return new DateTime(currentMaxDate).plusYears(1).toDate();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change entry's new value is used, and only assesscyclegrain reacts.
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        switch (key) {
            case "assesscyclegrain":
                assessCycleGrainChanged((String) newValue);
                break;
            default:
                // NOP
                break;
        }
    }

    /**
     * 考核周期颗粒度发生了变化
     *
     * @param newValue 新值
     */
    private void assessCycleGrainChanged(String newValue) {
        // Applies the same CONSTANT rule as setSplitContainerVisible, but from the new value
        // rather than from the model.
        SplitContainer splitContainer = this.getControl("splitcontainerap");
        if ("CONSTANT".equals(newValue)) {
            splitContainer.hidePanel(SplitDirection.left, true);
            this.getView().setVisible(false, "assessyear");
        } else {
            splitContainer.hidePanel(SplitDirection.left, false);
            this.getView().setVisible(true, "assessyear");
        }
    }

    /**
     * 生成表格分录
     */
    private void generateTable() {
        // Reads the stored values before the old grid closes. The new grid is built from this
        // JSON, not from the closed form's unsaved data.
        String allValues = (String) this.getModel().getValue("targetvaluejson_tag");
        // 如果缓存中有表格对象，则关闭表格对象
        String pageId = this.getView().getPageCache().get(TABLE_PAGE_ID);
        // Closing the previous child keeps only one grid in the container, so the cached page id
        // always points at the live grid.
        if (StringUtils.isNotEmpty(pageId)) {
            this.getView().getView(pageId).close();
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("scmdi_assessentry");
        formShowParameter.setSendToClient(true);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap3");
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        // The child gets the dimension JSON, the stored values and the period type. The metric id
        // is passed under two keys.
        formShowParameter.setCustomParam("dimension_list_json", this.getModel().getValue("assess_dimension_json_tag"));
        formShowParameter.setCustomParam("metricdefinitionid", this.getModel().getValue("metricdefinitionid"));
        formShowParameter.setCustomParam("allValues", allValues);
        formShowParameter.setCustomParam("period_type", this.getModel().getValue("assesscyclegrain"));
        formShowParameter.setCustomParam("metricDef", this.getModel().getValue("metricdefinitionid"));
        this.getView().showForm(formShowParameter);
        // The page id is read after showForm, so the cache holds the id the shown grid actually
        // uses.
        pageId = formShowParameter.getPageId();
        // 存放表格 form pageId 到缓存中，方便获取
        this.getView().getPageCache().put(TABLE_PAGE_ID, pageId);
    }

    private List<DimensionEntryInfo> getDimensionList() {
        // An empty or null tag gives an empty list instead of a parse.
        String json = (String) this.getModel().getValue("assess_dimension_json_tag");
        return StringUtils.isEmpty(json) ? new ArrayList<>() : JsonUtils.fromJsonToList(json, DimensionEntryInfo.class);
    }

    // region 按钮操作
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Save serializes the grid and checks the year. Submit serializes the grid and runs the
        // full validation. Cancelling args stops the operation with the shown notification.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "save":
                // The table is serialized into targetvaluejson_tag before validation, so the server
                // operation in afterDoOperation sends current values, with or without a dimension.
                saveTableValueToJsonField();
                validateYear(args);
                break;
            case "submit":
                ValueStorageEntity valueStorageEntity = saveTableValueToJsonField();
                validateLegal(valueStorageEntity, args);
                break;
            default:
                // NOP
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Each operate key maps to the same-named server operation on the stored entity. Save and
        // submit first build the entity from the form fields.
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = null;
        switch (operateKey) {
            case "save":
                operationResult = saveOrSubmitOperate("save");
                break;
            case "submit":
                operationResult = saveOrSubmitOperate("submit");
                break;
            case "unsubmit":
                operationResult = invokeOperation("unsubmit");
                break;
            case "audit":
                operationResult = invokeOperation("audit");
                break;
            case "unaudit":
                operationResult = invokeOperation("unaudit");
                break;
            case "delete":
                operationResult = invokeOperation("delete");
                // Once deleted, clearing id means reselect finds no row and the page falls back to
                // the first target or a new one. A failed delete keeps the id.
                if (operationResult == null || operationResult.isSuccess()) {
                    this.getView().getModel().setValue("id", null);
                }
                break;
            default:
                // NOP
                break;
        }
        // A failed server operation is copied onto the platform result so the UI reports it. The
        // list and form are then left untouched.
        if (operationResult != null && !operationResult.isSuccess()) {
            OperationResult result = args.getOperationResult();
            result.setSuccess(false);
            result.setValidateResult(operationResult.getValidateResult());
            result.setMessage(operationResult.getMessage());
            result.setAllErrorInfo(operationResult.getAllErrorInfo());
            result.setShowMessage(operationResult.isShowMessage());
            result.setMessage(operationResult.getMessage());
            result.setBillCount(operationResult.getBillCount());
            result.setBillNos(operationResult.getBillNos());
            result.setSuccessPkIds(operationResult.getSuccessPkIds());
            return;
        }
        // After success, the fixed card row is hidden, the list is reloaded, and the row of the
        // form's id is reselected. With no targets left, a new draft is started; otherwise the
        // selected target is shown.
        this.getView().setVisible(false, "cardentryfixrowap");
        List<DynamicObject> targets = getTargetList();
        fulfillTargetEntryList(targets);
        // Reselecting before init makes setTargetFormBySelectedTarget read the row of the saved or
        // changed target.
        reselect(targets);
        if (targets == null || targets.isEmpty()) {
            goalSettingPageInitSetting(targets);
        } else {
            goalQueryPageInitSetting(targets);
        }
        setBillButtonVisibleByStatus();
    }

    /**
     * 重新选中行
     *
     * @param targets 目标列表
     */
    private void reselect(List<DynamicObject> targets) {
        // Scans the targets for the form's id and selects the first match. With no match the
        // selection is left unchanged.
        EntryGrid eg = getControl("targetentry");
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).getPkValue().equals(this.getView().getModel().getValue("id"))) {
                eg.selectRows(i);
                return;
            }
        }
    }

    /**
     * 调用服务端操作
     *
     * @param operation 操作名称
     * @return 操作结果
     */
    private OperationResult invokeOperation(String operation) {
        // && binds tighter than ||, so the guard skips only a delete without a saved id. Other
        // operations run with whatever id the form holds. A skipped delete returns null, which
        // afterDoOperation treats as success.
        Long id = (Long) getModel().getValue("id");
        if (id != null && !id.equals(0L) || !operation.equals("delete")) {
            OperationResult operationResult = OperationServiceHelper.executeOperate(operation, ASSESS_TARGET, new Object[]{id}, null);
            return operationResult;
        }
        return null;
    }

    /**
     * 调用服务端 保存或提交操作
     *
     * @param operation 操作名称
     */
    private OperationResult saveOrSubmitOperate(String operation) {
        // A null or zero id creates a new entity; any other id loads the stored one. All form
        // fields are then copied onto it.
        Long id = (Long) getModel().getValue("id");
        DynamicObject target;
        if (id == null || id.compareTo(0L) == 0) {
            target = BusinessDataServiceHelper.newDynamicObject(ASSESS_TARGET);
        } else {
            target = BusinessDataServiceHelper.loadSingle(id, ASSESS_TARGET);
        }
        target.set("assesscyclegrain", getModel().getValue("assesscyclegrain"));
        target.set("assessyear", getModel().getValue("assessyear"));
        target.set("assessdimension", getModel().getValue("assessdimension"));
        target.set("targetvaluejson_tag", getModel().getValue("targetvaluejson_tag"));
        target.set("metricdefinitionid", getModel().getValue("metricdefinitionid"));
        target.set("creator", getModel().getValue("creator"));
        target.set("createtime", getModel().getValue("createtime"));
        target.set("modifier", getModel().getValue("modifier"));
        target.set("modifytime", getModel().getValue("modifytime"));
        target.set("modifytime", getModel().getValue("modifytime"));
        target.set("assess_dimension_json_tag", getModel().getValue("assess_dimension_json_tag"));
        target.set("billstatus", getModel().getValue("billstatus"));
        // After the operation, id and billstatus are read back from the entity object, so reselect
        // and the buttons use the values it holds after the operation.
        OperationResult operationResult = OperationServiceHelper.executeOperate(operation, ASSESS_TARGET, new DynamicObject[]{target}, OperateOption.create());
        this.getModel().setValue("id", target.getLong("id"));
        this.getModel().setValue("billstatus", target.getString("billstatus"));
        return operationResult;
    }

    /**
     * 保存表格中的值到JSON字段
     */
    private ValueStorageEntity saveTableValueToJsonField() {
        // Requires a cached grid page, since getValueStorageEntity reads that page's model.
        ValueStorageEntity valueStorageEntity = getValueStorageEntity();
        this.getModel().setValue("targetvaluejson_tag", valueStorageEntity.toJsonString());
        return valueStorageEntity;
    }

    private ValueStorageEntity getValueStorageEntity() {
        // Wraps the live grid's data entity with the current dimension list and the PeriodType
        // parsed from assesscyclegrain.
        String pageId = this.getView().getPageCache().get(TABLE_PAGE_ID);
        DynamicObject dataEntity = this.getView().getView(pageId).getModel().getDataEntity(true);
        ValueStorageEntity valueStorageEntity = new ValueStorageEntity(dataEntity, getDimensionList(), PeriodType.valueOf((String) this.getModel().getValue("assesscyclegrain")));
        return valueStorageEntity;
    }

    /**
     * 验证年份信息
     *
     * @param args 操作事件
     */
    private void validateYear(BeforeDoOperationEventArgs args) {
        // 如果考核周期颗粒度为常量，则不验证
        String assessCycleGrain = (String) this.getModel().getValue("assesscyclegrain");
        // The CONSTANT grain carries no year, so it is never checked for clashes.
        if ("CONSTANT".equals(assessCycleGrain)) {
            return;
        }
        // A missing year cancels the operation before the database check.
        Date assessYear = (Date) this.getModel().getValue("assessyear");
        if (assessYear == null) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("考核年度不允许为空。", "AssessTargetFormPlugin_0", "scmc-scmdi-form"));
            return;
        }
        // 查询数据库中是否存在相同的年度信息
        String metricId = (String) this.getModel().getValue("metricdefinitionid");
        // metricdefinitionid is read as a String and parsed.
        Long id = Long.valueOf(metricId);
        QFilter filter = new QFilter("metricdefinitionid", "=", id);
        // 已保存的目标不与自身比较
        // A new target's id is cleared (null) or 0.
        Long assessId = (Long) this.getModel().getValue("id");
        // A saved target is excluded from the check, so saving it again does not clash with
        // itself.
        if (assessId != null && assessId != 0L) {
            filter.and("id", "<>", assessId);
        }
        // Every other target of the same metric is compared on its yyyy text, so any date in the
        // same calendar year clashes. For example, March of Y against a stored December of Y gives
        // "Y" both times and cancels. The loop keeps running after a match.
        Map<Object, DynamicObject> assessTargetMap = BusinessDataServiceHelper.loadFromCache(ASSESS_TARGET, new QFilter[]{filter});
        Collection<DynamicObject> values = assessTargetMap.values();
        for (DynamicObject value : values) {
            Date year = value.getDate("assessyear");
            if (year == null) {
                continue;
            }
            // 获取年样式，year数值
            String yearStr = new SimpleDateFormat("yyyy").format(year);
            String assessYearStr = new SimpleDateFormat("yyyy").format(assessYear);
            if (assessYearStr.equals(yearStr)) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("当前指标已设定该年份目标，无需再次设定。", "AssessTargetFormPlugin_1", "scmc-scmdi-form"));
            }
        }

    }

    /**
     * 检查 考核对象维度+考核时间(月或季度) 是否存在重复的组合
     *
     * @param valueStorageEntity 取值对象
     * @param args 操作事件
     */
    private void validateDuplicated(ValueStorageEntity valueStorageEntity, BeforeDoOperationEventArgs args) {
        // Any non-empty text from validateDuplicated cancels the operation and is shown both as
        // the cancel message and as a notification.
        String tips = valueStorageEntity.validateDuplicated();
        if (StringUtils.isNotEmpty(tips)) {
            args.setCancel(true);
            args.setCancelMessage(tips);
            this.getView().showErrorNotification(tips);
        }
    }

    /**
     * 验证合法性
     *
     * @param valueStorageEntity 取值存储实体
     * @param args               操作事件
     */
    private void validateLegal(ValueStorageEntity valueStorageEntity, BeforeDoOperationEventArgs args) {
        // Checks run in order: year, dimension legality, value legality, then duplicates. Only the
        // two entity checks stop early, so a year error can appear together with a later error.
        validateYear(args);
        String dimensionLegal = valueStorageEntity.validateDimensionLegal();
        if (StringUtils.isNotEmpty(dimensionLegal)) {
            args.setCancel(true);
            this.getView().showErrorNotification(dimensionLegal);
            return;
        }
        String validate = valueStorageEntity.validateValueLegal();
        if (StringUtils.isNotEmpty(validate)) {
            args.setCancel(true);
            this.getView().showErrorNotification(validate);
            return;
        }
        validateDuplicated(valueStorageEntity, args);
    }
    // endregion
}
