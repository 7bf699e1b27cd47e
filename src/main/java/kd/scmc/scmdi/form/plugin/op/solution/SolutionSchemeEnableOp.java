/*
 * Clears the disabler and disable-date fields on every entity in the batch before the enable
 * transaction runs. The fields are registered in onPreparePropertys so that they are loaded onto
 * the entities that beforeExecuteOperationTransaction then clears.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * @Title: SolutionSchemeEnableOp
 * @Description: 预警方案启用
 */
public class SolutionSchemeEnableOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Without these keys the platform does not load the two fields for this operation.
		e.getFieldKeys().add("disabler");
		e.getFieldKeys().add("disabledate");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject data : dataEntities) {
            // 清空禁用人和禁用时间
            data.set("disabler", null);
            data.set("disabledate", null);
        }
	}


}
