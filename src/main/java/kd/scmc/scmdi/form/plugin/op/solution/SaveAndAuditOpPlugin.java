/*
 * Sets the status field of every record in the operation to "C" when the transaction begins. It
 * adds status to the loaded fields so the records carry that field for the change.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 保存并审核,此插件为了实现单据的状态流转
 *
 */
public class SaveAndAuditOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            dataEntity.set("status", "C");
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("status");
    }
}
