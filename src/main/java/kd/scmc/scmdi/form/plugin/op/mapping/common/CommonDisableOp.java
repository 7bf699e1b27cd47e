/*
 * Stamps each record being disabled with the current user's id and the current time.
 * onPreparePropertys requests the disabler and disabledate fields, and
 * beforeExecuteOperationTransaction then writes both on every data entity before the operation's
 * transaction runs.
 */
package kd.scmc.scmdi.form.plugin.op.mapping.common;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class CommonDisableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Requests both fields so they are loaded on the data entities that the set calls below
        // write.
        e.getFieldKeys().add("disabler");
        e.getFieldKeys().add("disabledate");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            data.set("disabler", RequestContext.get().getCurrUserId());
            data.set("disabledate", new Date());
        }
    }
}
