/*
 * Runs one configured early-warning rule set over the metric data of its warning object and
 * records the run. The constructor loads the configuration and a WarningResultHandler that shares
 * it; executeRule first saves a start record, then tests every data row against the sorted rules
 * with FormulaFilter, hands the first match to the result handler, asks it to cancel results
 * automatically, and finally saves the counts and duration back onto the same record. Either save
 * failing throws KDBizException.
 */
package kd.scmc.scmdi.form.common.formula;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.scmdi.business.metric.MetricDataHelper;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.form.common.helper.WarningResultHandler;
import kd.scmc.scmdi.form.enumeration.warning.ExecType;
import kd.scmc.scmdi.form.vo.ridding.WarningRidding;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;
import kd.scmc.scmdi.form.vo.warning.WarningExecuteResult;
import kd.scmc.scmdi.form.vo.warning.WarningRule;

public class RuleHandler {

    private final WarnConfig warnConfig;
    private final WarningResultHandler warningResultHandler;

    public RuleHandler(Long ruleId) {
        // The id is loaded as a scmdi_early_warning object and mapped to WarnConfig; both fields
        // stay fixed for this handler's life.
        this.warnConfig = DynamicDataMapper.convert(BusinessDataServiceHelper.loadSingle(ruleId, "scmdi_early_warning"), WarnConfig.class);
        this.warningResultHandler = new WarningResultHandler(warnConfig);
    }

    /**
     * 创建并保存本次预警执行记录，保存失败时抛出异常
     */
    private DynamicObject record(boolean isManual) {
        // STEP 0. 记录
        final DynamicObject target = BusinessDataServiceHelper.newDynamicObject("scmdi_warning_record");
        target.set("warning_config", this.warnConfig.getDynamicObject());
        // The execution type is stored as the enum constant's name.
        target.set("exec_type", isManual ? ExecType.MANUAL.name() : ExecType.AUTO.name());
        target.set("warning_start_time", new Date());
        target.set("warning_object", this.warnConfig.getWarningObject().getId());
        final WarningRidding warningRidding = this.warnConfig.getWarningRidding();
        // A configuration without ridding settings stores null here.
        target.set("ridding_config", warningRidding == null ? null : warningRidding.getId());
        target.set("billstatus", "C");

        // The record is saved before any row is judged, so a save failure stops the run before
        // rules execute; the same object is saved again with counts at the end.
        final OperationResult operationResult = OperationServiceHelper.executeOperate("save", target.getDataEntityType().getName(), new DynamicObject[]{target});
        // A null result counts as success. On failure only the first validation error's messages
        // are reported, joined with commas, or the operation's message when no validator failed.
        if (operationResult != null && !operationResult.isSuccess()) {
            String errors = operationResult.getValidateResult().getValidateErrors().isEmpty() ? operationResult.getMessage()
                    : operationResult.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().stream()
                    .map(OperateInfo::getMessage)
                    .collect(Collectors.joining(","));
            String message = String.format(ResManager.loadKDString("预警执行记录保存异常：%1$s", "RuleHandler_1", "scmc-scmdi-form", new Object[0]), errors);
            throw new KDBizException(message);

        }
        return target;
    }

    /**
     * 执行预警规则：逐条数据按排序后的规则判定，命中首个规则即生成预警结果，
     * 最后汇总各项计数并更新执行记录
     */
    public WarningExecuteResult executeRule(boolean isManual) {
        final DynamicObject record = record(isManual);
        final String warningObjectEntityNumber = this.warnConfig.getWarningObject().getNumber();
        // Counters are AtomicLong because the lambda below can only capture effectively final
        // locals, and these give it a mutable count.
        final AtomicLong totalCount = new AtomicLong();
        final AtomicLong warnCount = new AtomicLong();
        final AtomicLong duplicatedCount = new AtomicLong();
        // Rule order matters: each row stops at the first rule that matches, so earlier rules in
        // the sorted list take precedence.
        final List<WarningRule> ruleEntry = warnConfig.getSortedRuleEntry();
        final MetricMapping metricMapping = MetricDataHelper.getMetricMapping(warningObjectEntityNumber);

        /* STEP 1. 逐条数据运行判定逻辑 */
        MetricDataHelper.getMetricsData(metricMapping, metricData -> metricData.forEach(mapResult -> {

            for (int i = 0; i < ruleEntry.size(); i++) {

                final WarningRule ruleRow = ruleEntry.get(i);
                // Rules with no deserialized filter condition are skipped; filterText reads that
                // condition's filter rows, so it must be present before a match is explained.
                if (ruleRow.getDeserializedFilterCondition() == null) {
                    continue;
                }
                final String expression = ruleRow.getFilterConditionFormulaTag();
                final boolean warnConditionMatched = FormulaFilter.filter(warningObjectEntityNumber, mapResult, expression);

                if (warnConditionMatched) {
                    // warnCount counts rows, not rule hits, because the break below allows at most
                    // one match per row.
                    warnCount.getAndIncrement();
                    final String filterConditionRead = FormulaFilter.filterText(warningObjectEntityNumber,
                            mapResult, expression, ruleRow);
                    // A true return counts the row as duplicated, saved later as ridding_count.
                    boolean duplicated = this.warningResultHandler.executeRowRule(record, mapResult,
                            filterConditionRead, metricMapping, ruleRow);
                    if (duplicated) {
                        duplicatedCount.getAndIncrement();
                    }
                    // If the data satisfy the current rule, then no need to execute the remaining rules.
                    break;
                }
            }
            // Every row is counted, whether it matched a rule or not.
            totalCount.getAndIncrement();
        }));

        /* STEP 2. 自动撤销预警结果 */
        this.warningResultHandler.autoCancelResult();

        final WarningExecuteResult warningExecuteResult = new WarningExecuteResult();
        warningExecuteResult.setDuplicatedCount(duplicatedCount.get());
        warningExecuteResult.setTotalDataCount(totalCount.get());
        warningExecuteResult.setWarningCount(warnCount.get());

        /* STEP 3. 更新记录 */
        record.set("judge_data_count", warningExecuteResult.getTotalDataCount());
        record.set("warning_data_count", warningExecuteResult.getWarningCount());
        record.set("ridding_count", warningExecuteResult.getDuplicatedCount());
        record.set("warning_end_time", new Date());
        // Duration is whole seconds, truncated by integer division, e.g. a run of 2999 ms records
        // 2.
        final long seconds = (record.getDate("warning_end_time").getTime() - record.getDate("warning_start_time").getTime()) / 1000L;
        warningExecuteResult.setDurationInSeconds(seconds);
        record.set("warning_duration_second", seconds);
        final OperationResult saveResult = OperationServiceHelper.executeOperate("save", record.getDataEntityType().getName(), new DynamicObject[]{record});
        // Unlike the first save, this failure reports only the operation message, not validation
        // errors.
        if (saveResult != null && !saveResult.isSuccess()) {
            throw new KDBizException(String.format(ResManager.loadKDString("预警执行记录保存异常：%1$s", "RuleHandler_1", "scmc-scmdi-form", new Object[0]), saveResult.getMessage()));
        }
        return warningExecuteResult;
    }

}
