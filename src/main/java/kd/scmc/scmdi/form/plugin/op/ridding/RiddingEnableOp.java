/*
 * Attaches WarningRiddingEnableValidator to the enable operation, which refuses to run when more
 * than one record is selected.
 */
package kd.scmc.scmdi.form.plugin.op.ridding;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class RiddingEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new WarningRiddingEnableValidator());
    }
}
