/*
 * Save operation for groups: it loads sys_preset so that CommonGroupSaveValidator can reject
 * changes to preset groups. Before the save transaction it sets each group's status to C.
 */
package kd.scmc.scmdi.form.plugin.op.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class CommonGroupSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("sys_preset");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CommonGroupSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Runs before the transaction writes the data, so C is the value stored even if the form
        // held another status.
        for (DynamicObject data : dataEntities) {
            // 保存时将状态直接置为 C
            data.set("status", "C");
        }
    }
}
