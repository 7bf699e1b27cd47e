package kd.scmc.scmdi.form.plugin.op.mapping;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description 指标映射删除
 */
public class MetricMappingDeleteOp extends AbstractOperationServicePlugIn {

    /**
     * metricdefid is loaded so the post-transaction step can find the linked metric definitions.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("metricdefid");
    }

    /**
     * After the mappings are deleted, resets to mapping status A each linked metric definition
     * that no remaining mapping links to, the reverse of the B that save sets.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        Set<Long> set = new HashSet<>(16);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            long metricId = dataEntity.getLong("metricdefid");
            // 0 means no linked metric and is skipped. The set updates a metric shared by several
            // mappings only once.
            if(metricId != 0){
                set.add(metricId);
            }
        }
        // A metric that another mapping still links to stays mapped.
        QueryServiceHelper.query("scmdi_metrics_mapping", "metricdefid", new QFilter[]{new QFilter("metricdefid", "in", set)})
                .forEach(mapping -> set.remove(mapping.getLong("metricdefid")));
        QFilter qFilter = new QFilter("id","in",set);
        DynamicObject[] metrics = BusinessDataServiceHelper.load("scmdi_metrics_def","id,metricmappingstatus",new QFilter[]{qFilter});
        for (DynamicObject metric : metrics) {
            metric.set("metricmappingstatus","A");
        }
        SaveServiceHelper.save(metrics);
    }
}
