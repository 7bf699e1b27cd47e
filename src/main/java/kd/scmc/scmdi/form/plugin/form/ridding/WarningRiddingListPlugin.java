/*
 * List plugin for warning-exclusion records that narrows the filter panel's warning object
 * pickers. When the id, number or name field of the warning object opens its selector, the shared
 * warning-object filter from WarningConfigHelper is appended to the custom filters. Other fields
 * pass through with no extra condition.
 */
package kd.scmc.scmdi.form.plugin.form.ridding;

import java.util.List;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scmc.scmdi.form.common.helper.WarningConfigHelper;

/**
 * 预警排除列表插件
 *
 */
public class WarningRiddingListPlugin extends AbstractListPlugin {

    public static final String WARNING_OBJECT_NUMBER = "warning_object.number";

    public static final String WARNING_OBJECT_NAME = "warning_object.name";

    public static final String WARNING_OBJECT_ID = "warning_object.id";

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        List<QFilter> customQFilters = args.getCustomQFilters();
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case WARNING_OBJECT_ID:
            case WARNING_OBJECT_NUMBER:
            case WARNING_OBJECT_NAME:
                QFilter warningObjectF7Filter = WarningConfigHelper.getWarningObjectF7Filter();
                // Appended rather than replacing, so it combines with any custom filters already
                // present.
                customQFilters.add(warningObjectF7Filter);
                break;
        }

    }


}
