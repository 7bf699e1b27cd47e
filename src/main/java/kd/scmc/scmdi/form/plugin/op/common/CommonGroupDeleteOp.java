/*
 * Delete operation for groups: it loads sys_preset along with the entities so that
 * CommonGroupDeleteValidator can read the flag and refuse to delete preset groups.
 */
package kd.scmc.scmdi.form.plugin.op.common;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class CommonGroupDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("sys_preset");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CommonGroupDeleteValidator());
    }
}
