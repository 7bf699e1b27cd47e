/*
 * Adds WarningUniAuditValidator to the operation this plugin is bound to, so each scheme is
 * checked for unprocessed warning results before that operation proceeds.
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 预警方案反审核插件
 */
public class WaringUnAuditPlugin extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new WarningUniAuditValidator());
	}
}
