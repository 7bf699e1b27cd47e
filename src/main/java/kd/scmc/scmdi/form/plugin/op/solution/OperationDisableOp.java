/*
 * Before the operation's transaction, stamps each record being disabled with the current user as
 * disabler and the current time as disabledate. Both fields are added to the loaded set so the
 * records carry them.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class OperationDisableOp extends AbstractOperationServicePlugIn {

	// 属性
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("disabler");
		e.getFieldKeys().add("disabledate");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

		// Every record in the batch gets the same user, but each gets its own new Date.
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject data : dataEntities) {
			// 禁用人
			data.set("disabler", RequestContext.get().getCurrUserId());
			// 禁用日期
			data.set("disabledate", new Date());
		}
	}
}
