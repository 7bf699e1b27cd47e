/*
 * Checks deletion from the metric mapping list. When any selected mapping's metric definition
 * already has an assessment target, it lists each such mapping number in one error and cancels the
 * whole delete.
 */
package kd.scmc.scmdi.form.plugin.form.mapping;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class MetricMappingListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("delete".equals(operateKey)) {
            checkDelete(args);
        }
    }

    /**
     * Loads the selected mappings by primary key, skips those whose metricdefid is 0, and runs one
     * exists query per remaining mapping. For M1 with definition 5 and M2 with definition 0, only
     * 5 is checked. If 5 has a target, the message names M1 and the delete is cancelled for both.
     */
    private void checkDelete(BeforeDoOperationEventArgs args) {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        Map<Object, DynamicObject> metricsMappingMap =
            BusinessDataServiceHelper.loadFromCache("scmdi_metrics_mapping", "id,number,metricdefid", new QFilter[] {qFilter});
        Collection<DynamicObject> values = metricsMappingMap.values();
        // A LinkedHashMap keeps the loaded order, so the error lines follow it.
        Map<String, Long> map = new LinkedHashMap<>(16);
        values.forEach(mapping -> {
            long metricId = mapping.getLong("metricdefid");
            if (metricId == 0) {
                return;
            }
            String number = mapping.getString("number");
            map.put(number, metricId);
        });
        // No linked definitions means nothing to check and the delete proceeds.
        if (map.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            Long value = entry.getValue();
            boolean existAssessTarget = existAssessTarget(value);
            if(existAssessTarget) {
                stringBuilder
                    .append(entry.getKey())
                    .append(ResManager.loadKDString("：该指标映射对应的供应链指标已制定目标，不能被删除。",
                        "MetricDefinitionEditPlugin_6", "scmc-scmdi-form"))
                    .append("\n");
            }
        }
        if (stringBuilder.length() > 0) {
            String tips = stringBuilder.toString();
            this.getView().showErrorNotification(tips);
            args.setCancel(true);
        }
    }

    /**
     * True when any scmdi_assesstarget row has this metric definition id.
     */
    private boolean existAssessTarget(Long value) {
        QFilter qFilter = new QFilter("metricdefinitionid", "=", value);
        return QueryServiceHelper.exists("scmdi_assesstarget", new QFilter[] {qFilter});
    }
}
