package kd.scmc.scmdi.form.plugin.op.solution;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scmc.scmdi.form.enumeration.solution.ProcessWayEnum;
import kd.scmc.scmdi.form.plugin.op.solution.validator.SolutionProcessValidator;

/**
 * @description: 预警方案流程状态变更
 */
public class ProcessOp extends AbstractProcessStatusOpPlugin {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // SolutionProcessValidator decides which records may be processed.
        e.addValidator(new SolutionProcessValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // processingway is written both by the base class and by the linked-record action.
        e.getFieldKeys().add("processingway");
    }

    /**
     * 预警处理结果方向一致的动作 设置为已处理
     */
    @Override
    protected Consumer<? super DynamicObject> getOrientResultAction() {
        // Applied to the selected records and those linked through orient_result_identity. It
        // marks them processingstatus "1" by the current user at the current time.
        return bill -> {
            bill.set("processingstatus", "1");
            // 处理人
            bill.set("processor", RequestContext.get().getCurrUserId());
            // 处理时间
            bill.set("processingtime", new Date());
            // 处理方式
            bill.set("processingway", ProcessWayEnum.MAN_HANDLER.getValue());
        };
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // super has already saved and logged the linked records, and here the selected ones are
        // marked processed and get a row too. A record that is both selected and linked gets two
        // rows.
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        Arrays.stream(dataEntities).forEach(getOrientResultAction());
        List<Object> pkIds = Arrays.stream(dataEntities)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        this.handleLog(pkIds);
    }

    @Override
    protected void recordProcessLog(DynamicObject processLog) {
        DynamicObjectCollection logEntry = processLog.getDynamicObjectCollection("entryentity");
        DynamicObject logRow = logEntry.addNew();
        // 处理
        logRow.set("operateway", "0");
        logRow.set("processtime", new Date());
        logRow.set("processby", RequestContext.get().getCurrUserId());
        // These codes differ from ReprocessOp's "1" and "0", so keep both in step with the log's
        // value lists.
        logRow.set("processway", "2");
    }
}
