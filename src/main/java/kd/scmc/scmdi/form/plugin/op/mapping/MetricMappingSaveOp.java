/*
 * Save operation for metric mappings: it runs the duplication and field validators. After the
 * transaction it marks each metric definition that the saved mappings link to with mapping status
 * B. metricdefid is requested up front so it can be read in that later step.
 */
package kd.scmc.scmdi.form.plugin.op.mapping;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.scmdi.form.plugin.op.mapping.validator.MetricMappingDuplicationValidator;
import kd.scmc.scmdi.form.plugin.op.mapping.validator.MetricMappingFieldSaveValidator;

/**
 * @description 指标映射保存
 */
public class MetricMappingSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("metricdefid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MetricMappingDuplicationValidator());
        e.addValidator(new MetricMappingFieldSaveValidator());
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        Set<Long> set = new HashSet<>(16);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            long metricId = dataEntity.getLong("metricdefid");
            // A zero id means the mapping links no metric, so it is left out of the update.
            if(metricId != 0){
                set.add(metricId);
            }
        }
        // The set holds each metric once, so two saved mappings on metric 100 give one load and
        // one update of that metric.
        QFilter qFilter = new QFilter("id","in",set);
        DynamicObject[] metrics = BusinessDataServiceHelper.load("scmdi_metrics_def","id,metricmappingstatus",new QFilter[]{qFilter});
        for (DynamicObject metric : metrics) {
            metric.set("metricmappingstatus","B");
        }
        SaveServiceHelper.save(metrics);
    }
}
