/*
 * A tree list of metric definitions that runs a chained import. After the import_metric operation
 * succeeds, it opens a metric source dialog. When that closes with any value, it opens the import
 * dialog. When the import dialog closes with results, it builds one new definition per result and
 * saves them all in one batch. It then records the success and failure counts in the operation log
 * and reloads the list. The two dialogs are chained through closedCallBack, each using its own
 * form id as its action id. New definitions go under the tree node that is selected when they are
 * saved.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.JsonUtils;
import kd.scmc.scmdi.common.utils.OperationLogUtils;
import kd.scmc.scmdi.form.vo.metric.MetricImportDimensionResult;
import kd.scmc.scmdi.form.vo.metric.MetricImportResult;

public class MetricDefinitionListPlugin extends AbstractTreeListPlugin {

    private static final String METRIC_IMPORT = "import_metric";
    private static final String SCMDI_METRIC_IMPORT = "scmdi_metric_import";
    private static final String SCMDI_METRIC_DEF = "scmdi_metric_def";
    private static final String SCMDI_METRIC_SOURCE = "scmdi_metric_source";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(METRIC_IMPORT);
    }

    @Override
    public void click(EventObject evt) {
        // Only calls the parent; the import flow starts in afterDoOperation once the operation has
        // run, not on the button click.
        super.click(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 导入指标
        if (operateKey.equals(METRIC_IMPORT)) {
            // A missing or failed operation result ends the chain before any dialog is opened.
            if (afterDoOperationEventArgs.getOperationResult() != null
                    && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                selectMetricSource();
            }
        }
    }

    private void metricImport(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // The source choice is only checked for null; its value is not passed to the import
        // dialog.
        if (returnData == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(SCMDI_METRIC_IMPORT);
        showParameter.setCloseCallBack(new CloseCallBack(this, SCMDI_METRIC_IMPORT));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    private void selectMetricSource() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(SCMDI_METRIC_SOURCE);
        showParameter.setCloseCallBack(new CloseCallBack(this, SCMDI_METRIC_SOURCE));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case SCMDI_METRIC_SOURCE:
                metricImport(closedCallBackEvent);
                break;
            case SCMDI_METRIC_IMPORT:
                // 导入数据
                handleImportedData(closedCallBackEvent);
                break;
            default:break;
        }
    }

    private void handleImportedData(ClosedCallBackEvent closedCallBackEvent) {
        // The cast expects the list of MetricImportResult that the import dialog returns on OK.
        List<MetricImportResult> returnData = (List<MetricImportResult>)closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // Only the first selected node counts for grouping.
        List<String> selectedNodeId = treeListView.getTreeView().getTreeState().getSelectedNodeId();
        String nodeId;
        if (CommonUtils.isNullOrEmpty(selectedNodeId)) {
            nodeId = null;
        } else if (selectedNodeId.get(0).equals(treeListView.getTreeModel().getRoot().getId())) {
            nodeId = null;
        } else {
            nodeId = selectedNodeId.get(0);
        }
        List<DynamicObject> dataList = returnData.stream().map(data -> {
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(SCMDI_METRIC_DEF);
            target.set("number", data.getNumber());
            target.set("name", data.getName());
            // Every imported definition starts with enable 0 and status A. The current user is set
            // as both creator and disabler, and the current time as the disable date.
            target.set("enable", 0);
            target.set("status", "A");
            target.set("creator", RequestContext.get().getCurrUserId());
            target.set("group", nodeId);
            // The import result's attributes, such as its source marker and model id, are stored
            // as JSON on the definition.
            target.set("import_json", JsonUtils.toJson(data.getAttributes()));
            target.set("disabler", RequestContext.get().getCurrUserId());
            target.set("disabledate", new Date());
            DynamicObjectCollection entry = target.getDynamicObjectCollection(MetricDefinitionFormPlugin.METRIC_DIMENSION_ENTRY);
            List<MetricImportDimensionResult> dimensionList = data.getDimensionList();
            // Each imported dimension becomes a new entry row holding only its number and name; no
            // dimension type is set here.
            dimensionList.forEach(metricImportDimensionResult -> {
                DynamicObject dynamicObject = entry.addNew();
                dynamicObject.set("dimension_number", metricImportDimensionResult.getDimensionNumber());
                dynamicObject.set("dimension_name", metricImportDimensionResult.getDimensionName());
            });
            return target;
        }).collect(Collectors.toList());
        // A single save covers all new objects, so some can succeed while others fail validation.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", SCMDI_METRIC_DEF, dataList.toArray(new DynamicObject[dataList.size()]));
        List<IOperateInfo> allErrorInfo = operationResult.getAllErrorOrValidateInfo();
        // Successes are counted by returned primary keys, and failures are whatever remains. For
        // example, 5 built objects with 3 returned ids give 3 succeeded and 2 failed; a null or
        // empty id list counts as 0 succeeded.
        int successCount = CommonUtils.isNullOrEmpty(operationResult.getSuccessPkIds()) ? 0 : operationResult.getSuccessPkIds().size();
        int failedCount = dataList.size() - successCount;
        String title = String.format(ResManager.loadKDString("导入指标", "MetricDefinitionListPlugin_IMPORT", "scmc-scmdi-form"));
        String desc = String.format(ResManager.loadKDString("导入成功%1$s条指标，导入失败%2$s条指标。",
                "MetricDefinitionListPlugin_IMPORT_DESC", "scmc-scmdi-form"), successCount, failedCount);
        // The log entry is written whatever the outcome, including when every object failed.
        OperationLogUtils.record(SCMDI_METRIC_DEF, title, desc);
        // The short success notice appears only when there are no error or validation messages at
        // all; otherwise the full operation result is shown.
        if (CommonUtils.isNullOrEmpty(allErrorInfo)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("导入指标成功。", "MetricDefinitionListPlugin_SUCCESS", "scmc-scmdi-form"));
        } else {
            getView().showOperationResult(operationResult);
        }
        // The list reloads in both cases so that any saved definitions appear.
        reload();
    }
}
