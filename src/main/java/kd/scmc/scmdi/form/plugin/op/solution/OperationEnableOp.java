/*
 * Before the operation's transaction, clears the disabler and disabledate of each record being
 * enabled, removing what a disable operation stamped on it.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * 启用操作
 *
 */
public class OperationEnableOp extends AbstractOperationServicePlugIn {

	// 属性
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The fields are added to the loaded set so the records carry them when they are cleared.
		e.getFieldKeys().add("disabler");
		e.getFieldKeys().add("disabledate");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject data : dataEntities) {
			// 禁用人
			data.set("disabler", null);
			// 禁用日期
			data.set("disabledate", null);
		}
	}
}
