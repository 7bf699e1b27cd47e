/*
 * Drives the edit form of a warning configuration, held as a WarnConfig pojo through
 * AbstractPojoPlugin. Before binding it fills the notify-channel combos and the monitor schedule;
 * after binding it shows, hides, locks and requires fields according to the pojo's switches and
 * preset flag. Clicks on the notify title, the notify text and the rule cell open modal dialogs,
 * and their close callbacks write the result back into the current rule_entry row. Property
 * changes re-run the same visibility rules, clear dependent settings and rebuild the schedule
 * description and cron. Basedata pickers are narrowed by the chosen warning object, and the
 * single-rule test runs only for an audited configuration.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.business.judge.core.RuleEntryEditor;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.MessageChannel;
import kd.scmc.scmdi.common.vo.bos.StatusEnum;
import kd.scmc.scmdi.common.vo.bos.WarnMessageSendType;
import kd.scmc.scmdi.form.common.formula.RuleHandler;
import kd.scmc.scmdi.form.common.helper.WarningConfigHelper;
import kd.scmc.scmdi.form.common.utils.DynamicToMapUtils;
import kd.scmc.scmdi.form.enumeration.warning.MonitorSlotEnum;
import kd.scmc.scmdi.form.enumeration.warning.UpgradePolicy;
import kd.scmc.scmdi.form.handler.upgrade.UpgradeRuleProvider;
import kd.scmc.scmdi.form.plugin.form.AbstractPojoPlugin;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;
import kd.scmc.scmdi.form.vo.warning.WarningExecuteResult;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * 预警配置管理
 */
public class WarningConfigPlugin extends AbstractPojoPlugin<WarnConfig> implements TabSelectListener, BeforeF7SelectListener {

    /**
     * Form ids of the modal dialogs that edit the notify content and the notify title;
     * showTextEditDialog picks one by the clicked field.
     */
    private static final String CONTENT_EDIT_FORM = "scmdi_monitor_warncontent";
    private static final String TITLE_EDIT_FORM = "scmdi_monitor_warntitle";

    /** 控件入参自定义参数 */
    private static final String PARAM_TEXT = "param_text";
    /**
     * Custom parameter keys for those dialogs: the field's current text, and the JSON of the
     * parameter tree built from the configuration.
     */
    private static final String PARAM_TREE = "param_tree";

    /**
     * Entity and field keys used below: the message channel entity loaded for notify types, the
     * two basedata fields whose pickers are filtered by template, and the filter grid read by
     * getFilter.
     */
    private static final String MSG_CHANNEL = "msg_channel";
    private static final String WARNING_OBJECT = "warning_object";
    private static final String WARNING_RESULT_PERSIST = "warning_result_persist";
    private static final String COMMON_FILTER_CONDITION = "filtergridap";

    /** 解决方案 */
    public static final String SOLUTION_SCHEME = "solution_scheme";

    /** 关联预警结果 */
    public static final String RELATED_QUERY_WARN_RESULT = "related_query_warn_result";
    /** 启用预警降噪 */
    public static final String ENABLE_WARNING_RIDDING = "enable_warning_ridding";
    /** 解决方案分录 */
    public static final String SOLUTION_ENTRYENTITY = "solution_entryentity";
    /** 单条预警规则测试*/
    public static final String TEST_RULE = "test_rule";

    /** 状态与审核 */
    public static final String STATUS = "status";
    /**
     * Operation key of the audit action, also registered for clicks in registerListener.
     */
    public static final String AUDIT = "audit";



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Click listeners cover the two notify fields, the rule cell and audit. Every basedata
        // field whose picker is narrowed in beforeF7Select gets this plugin as its F7 listener.
        addClickListeners("monitor_notify_title", "monitor_notify_text", "filter_condition", AUDIT);

        BasedataEdit warningObj = this.getControl(WARNING_OBJECT);
        warningObj.addBeforeF7SelectListener(this);

        BasedataEdit persist = this.getControl(WARNING_RESULT_PERSIST);
        persist.addBeforeF7SelectListener(this);

        BasedataEdit solutionScheme = this.getControl(SOLUTION_SCHEME);
        solutionScheme.addBeforeF7SelectListener(this);

        BasedataEdit warningRidding = this.getControl("warning_ridding");
        warningRidding.addBeforeF7SelectListener(this);

        // The rule entry editor from UpgradeRuleProvider hooks the view itself; the same editor
        // also takes part in beforeBindData and propertyChanged.
        UpgradeRuleProvider.getRuleEntryEditor().registerListener(this.getView());
    }

    /**
     * Runs after binding. The ridding and upgrade switches decide visibility and required flags,
     * then the policy decides the level field, and the preset lock is applied last over the
     * editable fields and toolbar actions.
     */
    private void setElementsVisibilityAndEnable() {
        triggerChangeRiddingConfig();
        triggerChangeUpGradeEnabled();
        triggerChangeUpGradePolicy();
        systemPreset();
    }

    /**
     * For a system-preset configuration, each listed field is disabled and each listed toolbar or
     * entry button is hidden. For other configurations the same calls enable and show them, so a
     * bind always resets the lock state.
     */
    private void systemPreset() {
        IFormView view = this.getView();
        WarnConfig pojo = this.getPojo();
        Boolean isPreSet = pojo.getSysPreset();
        view.setEnable(!isPreSet, new String[]{
                "number", "name", "group", WARNING_OBJECT, WARNING_RESULT_PERSIST, "description",
                "rule_entry", "monitor_category", "monitor_slot",
                "monitor_day", "monitor_date_range", "monitor_time",
                ENABLE_WARNING_RIDDING, "warning_ridding","upgrade_enabled","upgrade_entry","upgrade_policy",
                "specified_warning_level","upgrade_notify_type","upgrade_notify_user",
                SOLUTION_SCHEME,SOLUTION_ENTRYENTITY
        });
        view.setVisible(!isPreSet, new String[]{
                "bar_save", "bar_delete", "bar_disable", "testrule","bar_modify","bar_submit","bar_audit",
                "unsubmit","unaudit",RELATED_QUERY_WARN_RESULT, "new_rule_button", "delete_rule_button","new_upgrade_entry","delete_upgrade_entry",
                "add_entry","delete_entry"
        });
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();
        // Keys are the control keys registered in registerListener. The two notify fields share
        // one dialog helper, and the rule cell opens the rule editor.
        switch(key){
            case "monitor_notify_title":
                // 通知标题
                showTextEditDialog("monitor_notify_title");
                break;
            case "monitor_notify_text":
                // 通知内容
                showTextEditDialog("monitor_notify_text");
                break;
            case "filter_condition":
                editRule();
                break;
            default:
                break;
        }
    }

    /**
     * Limits the picker list to records whose number is among the form keys that
     * WarningConfigHelper relates to the given base template. beforeF7Select passes
     * scmdi_metric_template for the warning object and scmdi_warnresult_template for the result
     * table.
     */
    private void beforeWarningObjF7Select(ListShowParameter showParameter, String baseEntityNumber) {
        Set<String> formKeys = WarningConfigHelper.getRelatedMetaFormKey(baseEntityNumber);

        QFilter qFilter = new QFilter("number", "in", formKeys);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Opens the rule editor for the current rule_entry row. It passes the warning object number
     * and the row's saved condition JSON, so the dialog starts from the earlier condition. Without
     * a warning object it only shows an error; the callback id filter_condition routes the result
     * to fulfillWarningRule.
     */
    private void editRule() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("scmdi_warning_rule_edit");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BosEntity warningObject = this.getPojo().getWarningObject();
        if(warningObject == null){
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请先填写预警对象。", "EarlyWarningConfigPlugin_11", "scmc-scmdi-form")
            );
            return;
        }
        parameter.setCustomParam(WARNING_OBJECT, warningObject.getNumber());
        IDataModel model = getModel();
        // fulfillWarningRule writes to whichever rule row is current when the dialog closes; here
        // the row decides which JSON is sent.
        int currRowIndex = model.getEntryCurrentRowIndex("rule_entry");
        String value = (String) this.getView().getModel().getValue("filter_condition_json_tag",currRowIndex);
        parameter.setCustomParam("filter_condition_json_tag", value);
        // 回调逻辑
        parameter.setCloseCallBack(new CloseCallBack(this, "filter_condition"));
        this.getView().showForm(parameter);

    }

    /**
     * Opens the title or content dialog for the current rule row. A warning object is required,
     * because the parameter tree offered in the dialog is built from the configuration by
     * DynamicToMapUtils.getTreeNodes. A null tree ends the method without opening a dialog.
     */
    private void showTextEditDialog(String field) {
        IDataModel model = getModel();
        WarnConfig warnConfig = getPojo();
        BosEntity warnObj = warnConfig.getWarningObject();
        if (warnObj == null){
            this.getView().showErrorNotification(ResManager.loadKDString("请先填写预警对象。","EarlyWarningConfigPlugin_11","scmc-scmdi-form"));
            return;
        }

        List<TreeNode> rootNodes = DynamicToMapUtils.getTreeNodes(warnConfig);
        if (rootNodes == null) return;

        String treeJson = rootNodes == null ? "" : SerializationUtils.toJsonString(rootNodes);

        FormShowParameter parameter = new FormShowParameter();
        // Only the two notify fields map to a form id. The field name also becomes the close
        // callback id that closedCallBack switches on.
        if ("monitor_notify_text".equals(field)) {
            parameter.setFormId(CONTENT_EDIT_FORM);
        } else if ("monitor_notify_title".equals(field)) {
            parameter.setFormId(TITLE_EDIT_FORM);
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        int currRowIndex =  model.getEntryCurrentRowIndex("rule_entry");


        // For the content field, the full text kept in monitor_notify_content_tag is passed rather
        // than the shortened monitor_notify_text, so long text survives a reopen. The title passes
        // its own value.
        parameter.setCustomParam(PARAM_TEXT, (String) model.getValue(field.equals("monitor_notify_text") ? "monitor_notify_content_tag" : field,currRowIndex));
        parameter.setCustomParam(PARAM_TREE, treeJson); // 参数树
        parameter.setCustomParam("type", field);
        parameter.setCloseCallBack(new CloseCallBack(this, field));
        getView().showForm(parameter);
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Order matters here: setDefaultTime fills a null or -1 monitor time and empty range dates
        // before generateMonitorDescription unboxes the time and formats the dates.
        this.slotOptionChanged();
        setDefaultTime();
        generateMonitorDescription();
        setMessageType();

        UpgradeRuleProvider.getRuleEntryEditor().beforeBindData(this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Visibility depends on bound pojo values, so it is applied after binding rather than
        // before.
        setElementsVisibilityAndEnable();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate)args.getSource()).getOperateKey();
        switch(operateKey){
            // The status is read from the stored record by primary key, not from the form. A
            // configuration not yet stored yields null and counts as saved. So only an audited
            // record lets the test run; otherwise a tip is shown and the operation is cancelled.
            case TEST_RULE:
                QFilter qFilter = new QFilter("id", "=", getModel().getDataEntity().getPkValue());
                DynamicObject status = QueryServiceHelper.queryOne(getModel().getDataEntityType().getName(),
                        STATUS, qFilter.toArray());
                String billStatus = status==null?StatusEnum.SAVED.getValue():status.getString(STATUS);
                if(!StatusEnum.AUDITED.getValue().equals(billStatus)){
                    String message = ResManager.loadKDString("方案未审核，不允许执行预警方案。", "WarningConfigPlugin_2",
                            "scmc-scmdi-form");
                    this.getView().showTipNotification(message);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String key = evt.getOperateKey();
        switch(key){
            // On the content column, the selected row's shortened text and full tag are copied to
            // each row from the selected one up to the grid's end index. For example, selected row
            // 2 with end index 5 fills rows 2, 3 and 4. Other focused columns get no extra
            // handling here.
            case "batchfillentry":
                int selectedRowIndex = getModel().getEntryCurrentRowIndex("rule_entry");
                EntryGrid entryGrid = this.getView().getControl("rule_entry");
                String focusField = entryGrid.getEntryState().getFocusField();
                if("monitor_notify_text".equals(focusField)){
                    String monitor_notify_content = (String) this.getView().getModel().getValue("monitor_notify_text", selectedRowIndex);
                    String monitor_notify_contentTag = (String) this.getView().getModel().getValue("monitor_notify_content_tag",selectedRowIndex);
                    for (int i = selectedRowIndex;i<entryGrid.getEntryData().getEndIndex();i++){
                        this.getView().getModel().setValue("monitor_notify_text", monitor_notify_content,i);
                        this.getView().getModel().setValue("monitor_notify_content_tag", monitor_notify_contentTag,i);
                    }

                }
                break;
            // Continues only when the operation result is absent or successful. It then executes
            // this configuration's rule by its primary key and reports total rows, warnings,
            // duplicates and seconds taken.
            case TEST_RULE:
                OperationResult operationResult = evt.getOperationResult();
                if (operationResult != null && !operationResult.isSuccess()) {
                    break;
                }
                Long ruleId = (Long)getModel().getDataEntity().getPkValue();
                WarningExecuteResult warningExecuteResult = new RuleHandler(ruleId).executeRule(true);

                String message = String.format(ResManager.loadKDString("执行完成，共%1$s条数据，触发%2$s条预警，其中去重的预警%3$s条。耗时%4$s秒。",
                                "EarlyWarningConfigPlugin_warning_count", "scmc-scmdi-form"),
                        warningExecuteResult.getTotalDataCount(), warningExecuteResult.getWarningCount(), warningExecuteResult.getDuplicatedCount(),
                        warningExecuteResult.getDurationInSeconds());
                this.getView().showTipNotification(message);

                break;
            // Opens the warning result list in a new main tab, passing this configuration's number
            // as warningConfigIdParam. Without a chosen result table, a KDBizException stops it.
            case RELATED_QUERY_WARN_RESULT:
                ListShowParameter showParameter = new ListShowParameter();
                DynamicObject warningResult = (DynamicObject) getModel().getValue(WARNING_RESULT_PERSIST);
                if(warningResult == null) {
                    String warningResultNullErrorMessage = ResManager.loadKDString("请先填写预警结果对象。","WarningConfigPlugin_1", "scmc-scmdi-form");
                    throw new KDBizException(warningResultNullErrorMessage);
                }
                Object configNumber = getModel().getValue("number");
                showParameter.setBillFormId("scmdi_warnresult_template");
                showParameter.setCustomParam("warningConfigIdParam", configNumber);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        // Action ids match the CloseCallBack ids set in showTextEditDialog and editRule.
        switch (actionId) {
            case "monitor_notify_title":
            case "monitor_notify_text":
                setWarningResultTextContent(actionId, returnData);
                break;
            case "filter_condition":
                fulfillWarningRule((String) returnData);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the condition JSON returned by the rule dialog into a script for the current row; an
     * empty return leaves the row unchanged. When filter rows exist, a FilterBuilder on the
     * warning object's entity type builds two scripts and index 1, the backend form, is kept. With
     * no rows, the rule becomes null.
     */
    private void fulfillWarningRule(String returnData) {
        IDataModel model = this.getModel();
        int currRowIndex = model.getEntryCurrentRowIndex("rule_entry");
        if (StringUtils.isNotEmpty(returnData)) {
            FilterCondition condition = (FilterCondition) SerializationUtils.fromJsonString(returnData, FilterCondition.class);

            String ruleString;
            if(!CommonUtils.isNullOrEmpty(condition.getFilterRow())){
                FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(this.getPojo().getWarningObject().getNumber()), condition);
                filterBuilder.buildFilter(false);
                String[] scripts = filterBuilder.buildFilterScript();
                // 第一个是ui显示的规则 下标0；第二个是get到后台解析的规则 下标1用于后续处理计算规则
                ruleString = scripts[1];
            } else {
                ruleString = null;
            }

            // 如果ruleString长度超过字段长度抛出异常，这里转换长度
            ruleString = CommonUtils.subString(ruleString,255);
            this.getView().getModel().setValue("filter_condition", ruleString, currRowIndex);
            this.getView().getModel().setValue("filter_condition_json_tag", returnData, currRowIndex);
        }
    }

    /**
     * The dialog returns a map whose text key holds the edited text. A null return changes
     * nothing.
     */
    private void setWarningResultTextContent(String field, Object returnData) {
        if (returnData == null) return;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) returnData;
        String text = map == null ? "" : (String) map.get("text");
        IDataModel model = getModel();
        int currRowIndex = model.getEntryCurrentRowIndex("rule_entry");
        // Content is stored twice: shortened to the 255 limit in the visible field, and whole in
        // the tag that showTextEditDialog reads back. The title is stored as returned.
        if (field.equals("monitor_notify_text")) {
            getModel().setValue("monitor_notify_text", CommonUtils.subString(text,255), currRowIndex);
            getModel().setValue("monitor_notify_content_tag", text, currRowIndex);
        } else if (field.equals("monitor_notify_title")) {
            getModel().setValue(field, text, currRowIndex);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The rule entry editor sees every change first; the switch then handles this form's own
        // fields.
        RuleEntryEditor ruleEntryEditor = UpgradeRuleProvider.getRuleEntryEditor();
        ruleEntryEditor.propertyChange(this.getView(), e);
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case "filter_condition":
                onWarningRuleChanged(e);
                break;
            case WARNING_OBJECT: // 更改预警对象
                changeWarningObject(e);
                break;
            case ENABLE_WARNING_RIDDING:
                triggerChangeRiddingConfig();
                break;
            case "upgrade_policy":
                // A new policy invalidates the chosen level, so the level is cleared before
                // deciding whether the level field is shown and required.
                getModel().setValue("specified_warning_level",null);
                triggerChangeUpGradePolicy();
                break;
            case "upgrade_enabled":
                triggerChangeUpGradeEnabled();
                break;
            case "monitor_time":
            case "monitor_slot":
            case "monitor_day":
            case "monitor_date_range_start":
            case "monitor_date_range_end":
                // A new slot invalidates the chosen days, so they are cleared before the slot's
                // view rules and the description and cron are rebuilt. The other schedule fields
                // only trigger the rebuild.
                if (propertyName.equals("monitor_slot")) {
                    this.getModel().setValue("monitor_day", null);
                }
                this.slotOptionChanged();
                this.generateMonitorDescription();
                break;
            default:
                break;
        }
    }

    /**
     * Shows upgrade_panel and requires upgrade_policy only while upgrading is enabled. When it is
     * disabled, every upgrade setting and rule is cleared, and that also happens on each bind
     * through setElementsVisibilityAndEnable.
     */
    private void triggerChangeUpGradeEnabled() {
        WarnConfig pojo = this.getPojo();
        IFormView view = this.getView();
        Boolean upgradeEnabled = pojo.getUpgradeEnabled();
        view.setVisible(upgradeEnabled,new String[]{"upgrade_panel"});
        FieldEdit fieldEdit = this.getView().getControl("upgrade_policy");
        fieldEdit.setMustInput(upgradeEnabled);
        if(!upgradeEnabled){
            purgeUpgradeSettings();
        }
    }

    /**
     * Same pattern for noise reduction: warning_ridding is visible and required only when enabled,
     * and it is set to null on the pojo otherwise.
     */
    private void triggerChangeRiddingConfig() {
        WarnConfig pojo = this.getPojo();
        IFormView view = this.getView();
        Boolean enableWarningRidding = pojo.getEnableWarningRidding();
        view.setVisible(enableWarningRidding,new String[]{"warning_ridding"});
        FieldEdit control = view.getControl("warning_ridding");
        control.setMustInput(enableWarningRidding);
        if(!enableWarningRidding){
            pojo.setWarningRidding(null);
        }
    }

    private void triggerChangeUpGradePolicy() {
        // specified_warning_level is shown and required only for the SPECIFIED upgrade policy.
        boolean specified = UpgradePolicy.SPECIFIED == this.getPojo().getUpgradePolicy();
        this.getView().setVisible(specified,new String[]{"specified_warning_level"});
        IFormView view = this.getView();
        FieldEdit level = view.getControl("specified_warning_level");
        level.setMustInput(specified);
    }

    private void changeWarningObject(PropertyChangedArgs e) {
        // Only the first change in the set is examined.
        Object oldValue = e.getChangeSet()[0].getOldValue();
        // 如果原值是null，说明是初始化，不是用户变动的，直接返回
        if (oldValue == null) return;

        String errorMessage = ResManager.loadKDString("以下信息已经清空，请重新配置：预警规则、预警降噪、预警升级、预警处理、预警结果对象。",
                "WarningConfigPlugin_warning_object", "scmc-scmdi-form");
        // A change from one warning object to another invalidates everything built on the old
        // object's fields. After the tip, rules, noise reduction, upgrade settings, solution
        // entries and the result table are cleared.
        this.getView().showTipNotification(errorMessage);

        IDataModel model = this.getModel();
        model.deleteEntryData("rule_entry");
        model.setValue("upgrade_notify_type", null);
        model.setValue("upgrade_notify_user", null);
        // "0" turns the noise switch off, the state in which triggerChangeRiddingConfig hides the
        // ridding field.
        model.setValue(ENABLE_WARNING_RIDDING, "0");
        model.setValue("warning_ridding", null);

        purgeUpgradeSettings();
        model.deleteEntryData(SOLUTION_ENTRYENTITY);
        model.setValue(WARNING_RESULT_PERSIST, null);
    }

    /**
     * Resets the upgrade switch, the upgrade rules held by the rule entry editor, the policy, the
     * level and the notify settings together.
     */
    private void purgeUpgradeSettings() {
        IDataModel model = this.getModel();
        model.setValue("upgrade_enabled","0");
        UpgradeRuleProvider.getRuleEntryEditor().purgeRules(this.getView());
        model.setValue("upgrade_policy", null);
        model.setValue("specified_warning_level", null);
        model.setValue("upgrade_notify_type", null);
        model.setValue("upgrade_notify_user", null);
    }

    /**
     * 预警规则变动
     *
     * @param e
     */
    private void onWarningRuleChanged(PropertyChangedArgs e) {
        // When the rule text on a row is cleared, the JSON on the same row is cleared too, so the
        // rule dialog does not reopen an old condition. A non-empty rule leaves the JSON as it is.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        // 规则被清空时，同步清空规则的JSON
        if(!CommonUtils.isNullOrEmpty(newValue)){
            return;
        } else  {
            this.getView().getModel().setValue("filter_condition_json_tag", null, changeData.getRowIndex());
        }
    }

    private FilterCondition getFilter() {
        // Returns the condition currently held by the filter grid control's client state.
        FilterGrid filterGrid = this.getView().getControl(COMMON_FILTER_CONDITION);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        return filterGridState.getFilterCondition();
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        // ruletext is visible only while the basecondition tab is selected.
        this.getView().setVisible("basecondition".equals(tabKey), new String[]{"ruletext"});
    }

    /**
     * f7覆盖过滤
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The source control's key decides which filter applies; keys not matched below open the
        // picker unfiltered.
        String key = ((BasedataEdit)evt.getSource()).getKey();
        if (WARNING_OBJECT.equals(key)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.setCaption(ResManager.loadKDString("预警对象选择", "EarlyWarningConfigPlugin_17",
                    "scmc-scmdi-form"));
            beforeWarningObjF7Select(formShowParameter, "scmdi_metric_template");
        }

        if (WARNING_RESULT_PERSIST.equals(key)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.setCaption(ResManager.loadKDString("选择预警结果存储表", "EarlyWarningConfigPlugin_18",
                    "scmc-scmdi-form"));
            beforeWarningObjF7Select(formShowParameter, "scmdi_warnresult_template");
        }

        if(SOLUTION_SCHEME.equals(key)){
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // Excludes schemes already picked in solution rows, so the same scheme cannot be
            // chosen twice; rows without a scheme are skipped.
            QFilter qFilter = new QFilter("id", "not in", getModel().getEntryEntity(SOLUTION_ENTRYENTITY).stream()
                    .filter(item -> (item.getDynamicObject("solution_scheme") != null))
                    .map(entry -> entry.getDynamicObject(SOLUTION_SCHEME).getPkValue()).toArray());
            formShowParameter.getListFilterParameter().setFilter(qFilter);
        }
        
        if ("warning_ridding".equals(key)) {
            // Noise reduction records belong to a warning object, so this picker needs one, is
            // cancelled without it, and lists only records with that object's id.
            DynamicObject warningObject = (DynamicObject) getModel().getValue("warning_object");
            if(null == warningObject){
                String errorMessage = ResManager.loadKDString("请先填写预警对象。",
                        "EarlyWarningConfigPlugin_19", "scmc-scmdi-form");
                this.getView().showErrorNotification(errorMessage);
                evt.setCancel(true);
                return;
            }

            Object pkValue = warningObject.getPkValue();
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qFilter = new QFilter("warning_object.id", "=", pkValue);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }

    }

    /**
     * Builds the notify type options: message_center first, then each channel from
     * getMsgChannelItem. The same list is applied to monitor_notify_types and upgrade_notify_type.
     */
    public void setMessageType() {
        List<WarnMessageSendType> msgChannelItem = getMsgChannelItem();
        List<ComboItem> comboEditList = new ArrayList<>(msgChannelItem.size());
        ComboItem center = new ComboItem();
        center.setValue("message_center");
        String centerType = ResManager.loadKDString("消息中心", "WSEditMessageViewHolder_5", "bos-earlywarn");
        center.setCaption(new LocaleString(centerType));
        comboEditList.add(center);
        for (WarnMessageSendType type:msgChannelItem){
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(type.getValue());
            comboItem.setCaption(new LocaleString(type.getName()));
            comboEditList.add(comboItem);
        }
        msgChannelItem.add(new WarnMessageSendType(null, centerType, "message_center"));
        ComboEdit comboEdit = getControl("monitor_notify_types");
        comboEdit.setComboItems(comboEditList);
        ComboEdit upgradeNotifyType = getControl("upgrade_notify_type");
        upgradeNotifyType.setComboItems(comboEditList);
        String monitorTypesStr = (String)this.getModel().getValue("monitor_notify_types");
        if(monitorTypesStr == null || monitorTypesStr.isEmpty()){
            return;
        }
        // The stored multi-select value is comma-separated. Entries no longer offered are dropped
        // and the rest are rewritten with a trailing comma; for example, "a,b,c" with b gone
        // becomes "a,c,". An empty value returns earlier unchanged.
        List<String> comboList = comboEditList.stream().map(ComboItem::getValue).collect(Collectors.toList());
        StringBuilder comboStringBuilder = new StringBuilder();
        List<String> selectedComboList = Arrays.stream(monitorTypesStr.split(",")).filter(type -> type != null && !type.isEmpty() && comboList.contains(type)).collect(Collectors.toList());
        selectedComboList.forEach(combo -> comboStringBuilder.append(combo).append(","));
        getModel().setValue("monitor_notify_types", comboStringBuilder.toString());

    }

    private List<WarnMessageSendType> getMsgChannelItem(){
            // Loads every message channel record with no filter. It keeps the enabled ones and
            // drops the one numbered sysnotice, ignoring case.
            DynamicObject[] channelArray  = BusinessDataServiceHelper.load(MSG_CHANNEL,"id, number, name, enable", null);

            return DynamicDataMapper.convertCollection(channelArray, MessageChannel.class).stream().filter(c -> c.getEnable() && !"sysnotice".equalsIgnoreCase(c.getNumber())).map(c -> {
                return new WarnMessageSendType(c.getId(), c.getName(), c.getNumber());
            }).collect(Collectors.toList());
    }


    private void setDefaultTime() {
        // Defaults for an incomplete schedule: a missing or -1 time becomes 0, a missing start
        // becomes today at midnight, and a missing end becomes a fixed far date.
        WarnConfig warnConfig = getPojo();
        Integer value = warnConfig.getMonitorTime();
        if (value == null || value == -1) {
            this.getView().getModel().setValue("monitor_time", value = 0);
        }

        Date startDate = warnConfig.getMonitorDateRangeStart();
        if (startDate == null) {
            this.getView().getModel().setValue("monitor_date_range_start", new DateTime().withMillisOfDay(0).toDate());
        }

        Date endDate = warnConfig.getMonitorDateRangeEnd();
        if (endDate == null) {
            this.getView().getModel().setValue("monitor_date_range_end", new DateTime("2099-12-31").toDate());
        }
    }

    /**
     * 产生监控计划说明
     */
    // region ================ 监控计划 ================
    private void generateMonitorDescription() {
        // Builds the plan text and cron from the pojo. The hour and minute are taken from
        // monitor_time as seconds from midnight, and leftover seconds are dropped. For example,
        // 30600 gives hour 30600/60/60 = 8 and minute 510 % 60 = 30, so 08:30.
        IFormView view = this.getView();
        WarnConfig warnConfig = getPojo();
        MonitorSlotEnum monitorSlot = warnConfig.getMonitorSlot();
        String start = new DateTime(warnConfig.getMonitorDateRangeStart()).toString("yyyy-MM-dd");
        String end = new DateTime(warnConfig.getMonitorDateRangeEnd()).toString("yyyy-MM-dd");
        int monitorTime = warnConfig.getMonitorTime();
        DateTime hourMinute = new DateTime().withHourOfDay((monitorTime / 60) / 60).withMinuteOfHour((monitorTime / 60) % 60);

        MainEntityType type = MetadataServiceHelper.getDataEntityType(view.getEntityId());
        ComboProp comboProp = (ComboProp) type.findProperty("monitor_slot");
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        // text3 is the localized caption of the monitor_slot combo item whose value equals the
        // enum constant name; get() expects such an item to exist.
        String text3 = comboItems.stream().filter(c -> c.getValue().equals(monitorSlot.name())).findAny().get().getName().getLocaleValue();

        String text4 = "";
        List<String> selectedDays;
        // For slots that use day selection, text4 lists the chosen day captions in brackets. If no
        // days are chosen, the description is empty, though the cron is still built.
        if (monitorSlot.isShowMonitorDayField()) {
            selectedDays = warnConfig.getMonitorDay();
            if (!CommonUtils.isNullOrEmpty(selectedDays)) {
                text4 = String.format("【%1$s】", getSelectedText("monitor_day", selectedDays).stream().collect(Collectors.joining(",")));
            }
        } else {
            selectedDays = null;
        }

        String text;
        if (monitorSlot.isShowMonitorDayField() && StringUtils.isEmpty(text4)) {
            text = "";
        } else{
            String text5 = hourMinute.toString("HH:mm");
            text = String.format(ResManager.loadKDString("从【%1$s】开始，至【%2$s】止，每%3$s%4$s%5$s开始执行预警监控。",
                    "MonitorPlanConfigEditPlugin_0","scmc-scmdi-form"), start, end, text3, text4, text5);

        }

        this.getPojo().setMonitorDescription(text);
        // selectedDays is null for slots without day selection; getCron combines it with the hour
        // and minute.
        String cron = monitorSlot.getCron(hourMinute, selectedDays);
        this.getPojo().setMonitorCron(cron);
    }

    private List<String> getSelectedText(String control, List<String> values) {
        // Reads the client control's meta state under st, a list of [value, caption map] pairs.
        // For each pair whose value is in values, it returns the caption in the request language,
        // in the state's order. Without meta state it returns an empty list.
        ClientViewProxy service = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
        Map<String, Object> controlMetaState = service.getControlMetaState(control);
        if (!ObjectUtils.isEmpty(controlMetaState)) {
            @SuppressWarnings("unchecked")
            ArrayList<Object> metaState = (ArrayList<Object>) controlMetaState.get("st");
            return metaState.stream().map(comboItem -> {
                if (comboItem instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Object> pair = (List<Object>) comboItem;
                    if (pair.size() > 1 && (values.contains(pair.get(0)))) {
                        return (String) ((Map<?, ?>) pair.get(1)).get(RequestContext.get().getLang().toString());
                    }
                }
                return null;
            }).filter(i -> i != null).collect(Collectors.toList());
        } else {
            return new ArrayList<>(0);
        }
    }

    private void slotOptionChanged() {
        IFormView view = this.getView();
        // monitor_slot holds a MonitorSlotEnum constant name, and valueOf throws for a null or
        // unknown value. The chosen slot's onOptionSelected then adjusts the view.
        MonitorSlotEnum monitorSlotEnum = Enum.valueOf(MonitorSlotEnum.class, (String) view.getModel().getValue("monitor_slot"));
        monitorSlotEnum.onOptionSelected(view);
    }
    // endregion
}
