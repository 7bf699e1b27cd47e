/*
 * A tree-list plugin for metric definitions that checks four list operations before they run and
 * opens a follow-up form after some of them succeed. beforeDoOperation sends each operation key to
 * a check method; a failed check cancels the operation and shows a notification. afterDoOperation
 * opens the metric mapping form for "metricmapping", or the assessment-target list for
 * "goalsetting" and "querygoal". Every step reads the current selection or focus row from the same
 * "billlistap" list control.
 */
package kd.scmc.scmdi.form.plugin.form.metrics;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MetricDefinitionListPlugin extends AbstractTreeListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // The row count is read once for every operation, though checkDelete does not use it.
        int size = getSelectRowsSize();

        // Operation keys that are not listed here pass through with no extra check.
        switch (operateKey) {
            case "metricmapping":
                checkMetricMapping(args,size);
                break;
            case "goalsetting":
                checkGoalSetting(args,size);
                break;
            case "querygoal":
                checkQueryGoal(args,size);
                break;
            case "delete":
                checkDelete(args);
                break;
            default:
                break;
        }
    }

    private void checkMetricMapping(BeforeDoOperationEventArgs args,int size) {

        // Only a count above one is rejected, so the record checks below work on a single selected
        // row.
        if (size > 1){
            getView().showErrorNotification(ResManager.loadKDString("不支持批量指标映射，请重新选择数据。", "MetricDefinitionListPlugin_0", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
            return;
        }

        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] entryPrimaryKeyValues = selectedRows.getPrimaryKeyValues();
        // The full stored record of the selected metric is loaded so its current enable and status
        // values are checked, not the values shown in the list.
        DynamicObject metricsDef = BusinessDataServiceHelper.loadSingle(entryPrimaryKeyValues[0], "scmdi_metrics_def");
        String status = metricsDef.getString("status");
        String enable = metricsDef.getString("enable");
        // Both conditions must hold: enable must be "1" and status must be "C". For example,
        // enable "1" with status "A" still cancels the mapping.
        if (!"1".equals(enable) || !"C".equals(status)){
            getView().showErrorNotification(ResManager.loadKDString("使用状态必须为可用，且数据状态必须为已审核时才能指标映射。", "MetricDefinitionListPlugin_7", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
        }
    }

    private void checkGoalSetting(BeforeDoOperationEventArgs args,int size) {

        if(size > 1){
            getView().showErrorNotification(ResManager.loadKDString("不支持批量制定目标，请重新选择数据。", "MetricDefinitionListPlugin_1", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
            return;
        }
        // The current user's right is checked against the "scmdi_assesstarget" entity in the
        // "scmoc" app, with the permission item ID passed exactly as written.
        boolean newTargetPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "scmoc", "scmdi_assesstarget", "47156aff000000ac");
        if(!newTargetPermission){
            getView().showErrorNotification(ResManager.loadKDString("无“考核目标”的“新增”权限，请联系管理员。", "MetricDefinitionListPlugin_2", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
        }
    }

    private void checkQueryGoal(BeforeDoOperationEventArgs args,int size) {

        if(size > 1){
            getView().showErrorNotification(ResManager.loadKDString("不支持批量查询目标，请重新选择数据。", "MetricDefinitionListPlugin_3", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
            return;
        }
        boolean queryTargetPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "scmoc", "scmdi_assesstarget", "47150e89000000ac");

        if(!queryTargetPermission){
            getView().showErrorNotification(ResManager.loadKDString("无“考核目标”的“查询”权限，请联系管理员。", "MetricDefinitionListPlugin_4", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
            // The return means the existence query below runs only for users who have the query
            // right.
            return;
        }
        BillList billList = this.getControl("billlistap");
        // The target lookup uses the focused row. The earlier size check ensures that at most one
        // row is selected.
        Object id = billList.getFocusRowPkId();
        QFilter qFilter = new QFilter("metricdefinitionid" ,"=", id);
        boolean exists = QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[]{qFilter});
        // A missing target cancels the operation with a tip rather than an error, so the user is
        // told there is nothing to show.
        if(!exists){
            getView().showTipNotification(ResManager.loadKDString("暂无目标值。", "MetricDefinitionListPlugin_6", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
        }
    }

    private void checkDelete(BeforeDoOperationEventArgs args) {

        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] entryPrimaryKeyValues = selectedRows.getPrimaryKeyValues();
        // The "in" filter covers every selected key, so one metric with an assessment target
        // blocks deletion of the whole batch.
        QFilter qFilter = new QFilter("metricdefinitionid" ,"in", entryPrimaryKeyValues);
        boolean exists = QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[]{qFilter});
        if (exists){
            getView().showErrorNotification(ResManager.loadKDString("所选数据存在考核目标，删除失败。", "MetricDefinitionListPlugin_5", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
        }

        // This check runs even when the target check has already cancelled the operation, so both
        // error notifications can appear together.
        QFilter mappingFilter = new QFilter("metricdefid" ,"in", entryPrimaryKeyValues);
        boolean mappingExists = QueryServiceHelper.exists("scmdi_metrics_mapping", new QFilter[]{mappingFilter});
        if (mappingExists){
            getView().showErrorNotification(ResManager.loadKDString("所选数据存在指标映射，删除失败。", "MetricDefinitionListPlugin_8", "scmc-scmdi-form", new Object[0]));
            args.setCancel(true);
        }
    }

    private int getSelectRowsSize() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        return selectedRows.size();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("metricmapping".equals(operateKey)) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("scmdi_metrics_mapping");
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            BillList billList = this.getControl("billlistap");
            Object focusRowPkId = billList.getFocusRowPkId();
            // At most one mapping is looked up for the focused metric. If one exists it opens
            // read-only; otherwise the metric ID is passed as "metricId" so the mapping form can
            // start a new mapping.
            DynamicObject metricMapping = QueryServiceHelper.queryOne("scmdi_metrics_mapping", "id", new QFilter[]{new QFilter("metricdefid", "=", focusRowPkId)});
            if (metricMapping != null){
                long mappingId = metricMapping.getLong("id");
                baseShowParameter.setPkId(mappingId);
                baseShowParameter.setStatus(OperationStatus.VIEW);
            }else {
                baseShowParameter.setCustomParam("metricId", focusRowPkId);
            }
            getView().showForm(baseShowParameter);
        } else if("goalsetting".equals(operateKey) || "querygoal".equals(operateKey)) {
            openAssessTargetForm(operateKey);
        }

    }

    /**
     * The focused metric is reloaded and checked again, this time including its mapping status,
     * before the assessment-target list is opened for either goal operation.
     */
    private void openAssessTargetForm(String key) {
        BillList billList = this.getControl("billlistap");
        Object focusRowPkId = billList.getFocusRowPkId();
        DynamicObject metric = BusinessDataServiceHelper.loadSingle(focusRowPkId, "scmdi_metrics_def");
        String status = metric.getString("status");
        String metricMappingStatus = metric.getString("metricmappingstatus");
        String enable = metric.getString("enable");
        // The target list opens only when status is "C", metricmappingstatus is "B" and enable is
        // "1". For example, an audited, enabled metric that has no mapping gets the error below.
        if ("C".equals(status) && "B".equals(metricMappingStatus) && "1".equals(enable)) {
            Long id = metric.getLong("id");
            String number = metric.getString("number");
            ILocaleString name = metric.getLocaleString("name");
            ILocaleString metricDefinition = metric.getLocaleString("metricdefinition");
            DynamicObject group = metric.getDynamicObject("group");
            String statRate = metric.getString("statrate");
            Long groupId = null;
            // A metric with no group passes null as metricGroup.
            if (group != null) {
                groupId = (Long)group.getPkValue();
            }

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("scmdi_assesstargetlist");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            Map<String, Object> customParams = new HashMap(6);
            customParams.put("metricId", id);
            customParams.put("metricNumber", number);
            customParams.put("metricName", name.getLocaleValue());
            customParams.put("metricGroup", groupId);
            customParams.put("statrate", statRate);
            customParams.put("metricDefinition", metricDefinition.getLocaleValue());
            // The operation key is passed on as "type", which tells the target list whether it was
            // opened to set goals or to query them.
            customParams.put("type", key);
            formShowParameter.setCustomParams(customParams);
            this.getView().showForm(formShowParameter);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("使用状态必须为可用，且已做指标映射后才能制定目标。", "MetricDefinitionFormPlugin_2", "scmc-scmdi-form", new Object[0]));
        }

    }
}
