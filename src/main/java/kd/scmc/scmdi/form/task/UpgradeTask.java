/*
 * Scheduled job that upgrades pending warning results. It finds every enabled warning scheme that
 * has upgrading switched on and maps each one to a WarnConfig. For each scheme it reads the
 * unprocessed, not-yet-upgraded results from the entity named by the scheme's result-persist
 * setting. Each result row then goes to a WarningResultHandler built for that scheme, one scheme
 * at a time and one row at a time.
 */
package kd.scmc.scmdi.form.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.form.common.helper.WarningResultHandler;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;
import kd.scmc.scmdi.form.enumeration.warning.UpgradeStatus;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;

public class UpgradeTask extends AbstractTask {

    /**
     * 对启用了升级的预警方案，升级其未处理且未升级的预警结果
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Only the id is selected here, so each scheme is loaded again in full below before
        // DynamicDataMapper turns it into a WarnConfig.
        DynamicObject[] warningConfigIds = BusinessDataServiceHelper.load("scmdi_early_warning", "id",
                new QFilter[]{
                        new QFilter("enable", "=", "1"),
                        new QFilter("upgrade_enabled", "=", "1")
                }
        );
        Arrays.stream(warningConfigIds).map(id -> {
            DynamicObject earlyWarning = BusinessDataServiceHelper.loadSingle(id.getPkValue(), "scmdi_early_warning");
            return DynamicDataMapper.convert(earlyWarning, WarnConfig.class);
        }).forEach(warnConfig -> {
            BosEntity warningResultPersist = warnConfig.getWarningResultPersist();
            WarningResultHandler warningResultHandler = new WarningResultHandler(warnConfig);
            // UpgradeStatus "N" marks a result that has not been upgraded yet. The scheme id
            // condition keeps out results of other schemes stored in the same entity.
            QFilter[] filters = new QFilter[]{
                    new QFilter("processingstatus", "=", ProcessStatusEnum.UNPROCESSED.getStatusCode()),
                    new QFilter("upgrade_status", "=", UpgradeStatus.N.name()),
                    new QFilter("warning_config", "=", warnConfig.getId()),
            };
            // The same list names both the query columns and the fields copied into each new
            // object below, so a field added here also reaches the handler.
            String selectedFields = "id,duplicated_count,createtime,upgrade_status,warninglevel,orient_result_identity";
            String[] fields = selectedFields.split(",");
            String warningResultMetaNumber = warningResultPersist.getNumber();
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(UpgradeTask.class.getName(),
                    warningResultMetaNumber,
                    selectedFields,
                    filters, "")) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    // A fresh, unsaved object is built and filled with only the six selected
                    // fields. Every other field of the result keeps its default, so the handler
                    // sees nothing else of the stored record.
                    DynamicObject warningResult = BusinessDataServiceHelper.newDynamicObject(warningResultMetaNumber);
                    for (String field : fields) {
                        warningResult.set(field, next.get(field));
                    }
                    warningResultHandler.upgrade(warningResult);
                }
            }
        });
    }
}
