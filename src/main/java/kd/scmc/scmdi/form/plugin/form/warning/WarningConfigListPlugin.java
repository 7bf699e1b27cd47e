/*
 * Restricts the F7 pickers of the list's filter container. The number and name fields of
 * warning_object get the helper's warning-object filter, and those of warning_result_persist get
 * its warning-result filter. Any other field is left as the base class leaves it.
 */
package kd.scmc.scmdi.form.plugin.form.warning;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.common.helper.WarningConfigHelper;

public class WarningConfigListPlugin extends AbstractListPlugin {
    public static final String WARNING_OBJECT_NUMBER = "warning_object.number";
    public static final String WARNING_OBJECT_NAME = "warning_object.name";
    public static final String WARNING_RESULT_PERSIST_NAME = "warning_result_persist.name";
    public static final String WARNING_RESULT_PERSIST_NUMBER = "warning_result_persist.number";

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Number and name keys share one branch, so filtering the same reference by either column
        // applies the same restriction.
        switch (fieldName) {
            case WARNING_OBJECT_NUMBER:
            case WARNING_OBJECT_NAME:
                // warningObjectF7Filter逻辑
                QFilter warningObjectF7Filter = WarningConfigHelper.getWarningObjectF7Filter();
                args.addCustomQFilter(warningObjectF7Filter);
                break;
            case WARNING_RESULT_PERSIST_NAME:
            case WARNING_RESULT_PERSIST_NUMBER:
                // warningResultF7Filter逻辑
                QFilter warningResultF7Filter = WarningConfigHelper.getWarningResultF7Filter();
                args.addCustomQFilter(warningResultF7Filter);
                break;
            default:
                break;
        }
    }

}
