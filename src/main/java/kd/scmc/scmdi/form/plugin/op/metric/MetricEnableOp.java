/*
 * Registers the enable-time check for metric definitions. It also has the platform load the
 * dimension type and dimension object of each metric_dimension_entry row, so they are present on
 * the records MetricEnableValidator converts.
 */
package kd.scmc.scmdi.form.plugin.op.metric;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class MetricEnableOp extends AbstractOperationServicePlugIn {
    // 涉及到的字段
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("metric_dimension_entry.dimension_type");
        e.getFieldKeys().add("metric_dimension_entry.dimension_object");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MetricEnableValidator());
    }

}
