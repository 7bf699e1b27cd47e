/*
 * Before the operation's transaction, writes the current user id to disabler and the current time
 * to disabledate on each record being disabled. onPreparePropertys adds both fields so they are
 * loaded.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class SolutionSchemeDisableOp extends AbstractOperationServicePlugIn {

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

		DynamicObject[] dataEntities = e.getDataEntities();
		// Each record gets a separate new Date, so the times can differ slightly within one batch.
		for (DynamicObject data : dataEntities) {
			// 禁用人
			data.set("disabler", RequestContext.get().getCurrUserId());
			// 禁用日期
			data.set("disabledate", new Date());
		}
	}
}
