/*
 * Attaches WarningRiddingDisableValidator to the disable operation, so a rule that is still
 * referenced cannot be disabled.
 */
package kd.scmc.scmdi.form.plugin.op.ridding;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class RiddingDisableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new WarningRiddingDisableValidator());
    }
}
