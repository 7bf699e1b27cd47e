/*
 * Drives a list of warning results. On creation it sets the page title and registers a right-side
 * slide panel bound to the scmdi_wwb_detail form. When the list is opened with a
 * warningConfigIdParam, it pre-fills the warning config number filter. After each list operation
 * it acts on the operation key: quick processing reopens the slide panel for the focused row and
 * narrows the selection to that row, reprocess and complete refresh the list, and the process log
 * operation opens the log of the one selected row in a modal window.
 */
package kd.scmc.scmdi.form.plugin.form.solution;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.utils.CommonUtils;

/**
 * 预警处理工作台
 */
public class WarningWorkBenchListPlugin extends AbstractListPlugin {

    /**
     * Form shown in the slide panel; the same key is registered at creation and passed again each
     * time the panel is opened.
     */
    public static final String SCMDI_WWB_DETAIL = "scmdi_wwb_detail";
    public static final String BILL_LIST_KEY = "billlistap";
    /**
     * Field of scmdi_warnresult_template holding the form key of the row's result object, which
     * the detail panel receives as warningResultFormKey.
     */
    public static final String WARNING_RESULT_OBJECT = "warning_result_object";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //更改标题
        String billTitle = ResManager.loadKDString("预警处理工作台", "WarningWorkBenchPlugin_0", "scmc-scmdi-form", new Object[0]);
        this.getView().setFormTitle(new LocaleString(billTitle));


        //设置侧滑面板的位置
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> param = new HashMap<>(4);
        param.put("dc", "right");
        param.put("formId", SCMDI_WWB_DETAIL);
        proxy.addAction("setSlideBillFormId", param);

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Object warningConfigIdParam = this.getView().getFormShowParameter().getCustomParam("warningConfigIdParam");
        // Only a non-empty parameter is applied; otherwise the filter keeps its normal default.
        if (!CommonUtils.isNullOrEmpty(warningConfigIdParam)) {
            FilterColumn filterColumn = args.getFilterColumn("warning_config.number");
            //将从预警提醒单跳转过来的预警方案默认带入过滤条件
            filterColumn.setDefaultValue(warningConfigIdParam.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "quick_process":
                //快速处理
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                //1.关闭面板
                proxy.removeAction("showSlideBill");
                //2.拼接面板参数
                Map<String, Object> showParams = new HashMap<>(4);
                // The panel is removed before it is shown again, so the detail form reopens with
                // the parameters of the newly focused row.
                showParams.put("formId", SCMDI_WWB_DETAIL);
                Map<String, Object> params = new HashMap<>(4);
                // billId is sent as text built with String.valueOf, while the query below uses the
                // same key unconverted.
                params.put("billId", String.valueOf(getFocusRowPkId()));//data
                // Only the result-object field is read, from the template row whose id equals the
                // focused row's key.
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("scmdi_warnresult_template", WARNING_RESULT_OBJECT, new QFilter("id", QCP.equals, getFocusRowPkId()).toArray());
                // A missing row and a blank result-object value both end in a business exception,
                // so no panel opens and the selection stays as it was.
                if (dynamicObject != null && !CommonUtils.isNullOrEmpty(dynamicObject.getString(WARNING_RESULT_OBJECT))) {
                    String warningResultObject = dynamicObject.getString(WARNING_RESULT_OBJECT);
                    params.put("warningResultFormKey", warningResultObject);//表单
                    // mainPageId is the app id joined with the root page id, as built by
                    // getAppHomePageId.
                    params.put("mainPageId", getAppHomePageId());
                    showParams.put("params", params);
                    //3.打开侧拉
                    proxy.addAction("showSlideBill", showParams);
                    // The selection is narrowed only after the panel action is queued, leaving the
                    // focused row as the only checked row.
                    cleanedSelectedRow();
                } else {
                    String message = ResManager.loadKDString("数据不存在或数据结果对象为空。", "WarningWorkBenchListPlugin_1", "scmc-scmdi-form", new Object[0]);
                    throw new KDBizException(message);
                }
                break;
            // Both operations only trigger a refresh of the list here; the operations themselves
            // do the row work.
            case "reprocess_op":
            case "completed_op":
                //忽略 或者 完成
                this.getView().invokeOperation("refresh");
                break;
            case "processlog":
                //单独处理日志
                BillList billList = this.getControl(BILL_LIST_KEY);
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                // Unless exactly one row is selected, only a tip is shown; otherwise its key is
                // used.
                if (primaryKeyValues.length != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据查看处理日志。", "WarningWorkBenchListPlugin_2", "scmc-scmdi-form", new Object[0]));
                } else {
                    Object primaryKeyValue = primaryKeyValues[0];
                    // The log is found through its warnresult field, which must equal the selected
                    // row's key.
                    QFilter qFilter = new QFilter("warnresult", QCP.equals, primaryKeyValue);
                    DynamicObject log = BusinessDataServiceHelper.loadSingle("scmdi_warning_process_log", new QFilter[]{qFilter});
                    if (log == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("所选数据没有处理日志。", "WarningWorkBenchListPlugin_3", "scmc-scmdi-form", new Object[0]));
                    } else {
                        BillShowParameter billShowParameter = new BillShowParameter();
                        billShowParameter.setFormId("scmdi_warning_process_log");
                        billShowParameter.setPkId(log.getPkValue());
                        // The log is opened modally by its own primary key, so the existing log
                        // record is shown.
                        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                        this.getView().showForm(billShowParameter);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the home page id as the app id followed by the root page id, both taken from the show
     * parameter when there is one; otherwise the view's service app id and the main view's page id
     * are joined.
     */
    private String getAppHomePageId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (null != formShowParameter) {
            return formShowParameter.getAppId() + formShowParameter.getRootPageId();
        }
        return getView().getServiceAppId(getView().getPageId()) + getView().getMainView().getPageId();
    }


    /**
     * 清理被选中项
     */
    private void cleanedSelectedRow() {
        BillList billList = this.getControl(BILL_LIST_KEY);
        ListSelectedRowCollection currentRows = billList.getCurrentListAllRowCollection();
        // The row whose key equals the focus row's key is looked up among the rows the list shows,
        // as the focused row need not be among the checked ones.
        ListSelectedRow focusRow = currentRows.stream().filter(row -> row.getPrimaryKeyValue().equals(getFocusRowPkId())).findFirst().get();
        // After all selections are cleared, this row key becomes both the only selected row and
        // the focus, so exactly one row stays marked.
        int[] selectRows = {focusRow.getRowKey()};
        //清理其他的数据选择
        billList.clearSelection();
        //设置当前焦点
        billList.selectRows(selectRows, focusRow.getRowKey());
    }
}
