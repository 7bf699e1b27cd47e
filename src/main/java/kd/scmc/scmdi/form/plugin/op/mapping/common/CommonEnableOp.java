/*
 * Clears the disable stamp: onPreparePropertys requests the disabler and disabledate fields, and
 * beforeExecuteOperationTransaction sets both to null on every data entity before the operation's
 * transaction runs, so a re-enabled record keeps no previous disabler or disable date.
 */
package kd.scmc.scmdi.form.plugin.op.mapping.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class CommonEnableOp extends AbstractOperationServicePlugIn {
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
        for (DynamicObject data : dataEntities) {
            data.set("disabler", null);
            data.set("disabledate", null);
        }
    }
}
