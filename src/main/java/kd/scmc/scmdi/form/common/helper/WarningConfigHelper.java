/*
 * Builds filters that limit a form picker to the forms whose inheritance path mentions a given
 * base template form, one for the metric template and one for the warning-result template. Both go
 * through getRelatedMetaFormKey, which reads form metadata twice: first the id of the base form by
 * its number, then every form whose inheritance path contains that id.
 */
package kd.scmc.scmdi.form.common.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.BosFormMeta;

public class WarningConfigHelper {
    public static final String METRIC_TEMPLATE_ENTITY = "scmdi_metric_template";
    public static final String WARNING_RESULT_TEMPLATE_ENTITY = "scmdi_warnresult_template";
    public static final String BOS_FORM_META = "bos_formmeta";
    public static final String INHERIT_PATH = "inheritpath";
    

    public static QFilter getWarningObjectF7Filter() {
        // 允许的所有表单
        Set<String> formKeys = getRelatedMetaFormKey(WarningConfigHelper.METRIC_TEMPLATE_ENTITY);
        return new QFilter("number", QCP.in, formKeys);
    }

    public static QFilter getWarningResultF7Filter() {
        // 允许的所有表单
        Set<String> formKeys = getRelatedMetaFormKey(WarningConfigHelper.WARNING_RESULT_TEMPLATE_ENTITY);
        return new QFilter("number", QCP.in, formKeys);
    }


    /**
     * Each base form found adds a substring match on its id, joined onto the first filter with or;
     * the numbers of the matching forms come back as a set, so repeats collapse.
     */
    public static Set<String> getRelatedMetaFormKey(String baseEntityNumber) {
        DynamicObjectCollection baseForms = getBaseForms(baseEntityNumber);
        QFilter inheritPathFilter = null;
        for (DynamicObject baseForm : baseForms) {

            QFilter filter = new QFilter(INHERIT_PATH, "like", "%" + baseForm.getString("id") + "%");
            if (inheritPathFilter == null) {
                inheritPathFilter = filter;
            } else {
                inheritPathFilter.or(filter);
            }
        }


        if (inheritPathFilter != null) {
            DynamicObjectCollection formMetas =
                    QueryServiceHelper.query(BOS_FORM_META, "number,name", inheritPathFilter.toArray());
            return DynamicDataMapper.convertCollection(formMetas, BosFormMeta.class).stream()
                    .map(BosFormMeta::getNumber)
                    .collect(Collectors.toSet());
        }

        // No base form with that number means no query and an empty set, so the callers' filters
        // match numbers against an empty set.
        return new HashSet<>(0);
    }

    /**
     * The single number is wrapped in a list so it can be queried with an in condition.
     */
    private static DynamicObjectCollection getBaseForms(String baseEntityNumber) {
        List<String> baseFormNumbers = new ArrayList<>(10);
        baseFormNumbers.add(baseEntityNumber);
        QFilter qFilter = new QFilter("number", QCP.in, baseFormNumbers);
        return QueryServiceHelper.query(BOS_FORM_META, "id", qFilter.toArray());
    }
}
