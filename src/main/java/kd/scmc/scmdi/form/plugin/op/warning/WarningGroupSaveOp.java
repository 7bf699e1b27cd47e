/*
 * Takes CommonGroupSaveOp's behaviour unchanged, adding and overriding nothing.
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import kd.scmc.scmdi.form.plugin.op.common.CommonGroupSaveOp;

public class WarningGroupSaveOp extends CommonGroupSaveOp {

}
