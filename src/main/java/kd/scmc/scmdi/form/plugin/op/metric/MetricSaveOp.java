/*
 * Registers the save-time check for metric definitions. It has the platform load each dimension
 * row's type and object plus the enable field, so these are present on the records
 * MetricSaveValidator converts.
 */
package kd.scmc.scmdi.form.plugin.op.metric;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class MetricSaveOp extends AbstractOperationServicePlugIn {
    // 涉及到的字段
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("metric_dimension_entry.dimension_type");
        e.getFieldKeys().add("metric_dimension_entry.dimension_object");
        e.getFieldKeys().add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MetricSaveValidator());
    }

}
