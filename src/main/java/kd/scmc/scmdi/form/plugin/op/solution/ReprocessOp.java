/*
 * Reprocess operation for warning results. The base class resets the records chained to the
 * selected ones through orient_result_identity to unprocessed. Then the selected records lose
 * their processor and processing time and take the no-handling way. Each touched record gets a
 * reprocess row in its process log.
 */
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
import kd.scmc.scmdi.form.plugin.op.solution.validator.SolutionReProcessValidator;

/**
 * @description: 预警方案重处理
 */
public class ReprocessOp extends AbstractProcessStatusOpPlugin {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new SolutionReProcessValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Processor and processing time are loaded because the selected records have them cleared
        // below.
        e.getFieldKeys().add("processor");
        e.getFieldKeys().add("processingtime");
        e.getFieldKeys().add("processingway");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // The processingway set here replaces the MAN_HANDLER value that the base class wrote in
        // beforeExecuteOperationTransaction.
        for (DynamicObject data : dataEntities) {
            // 处理人
            data.set("processor", null);
            // 处理时间
            data.set("processingtime", null);
            // 处理方式
            data.set("processingway", ProcessWayEnum.NOT_HAVE.getValue());
        }

        List<Object> pkIds = Arrays.stream(dataEntities)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // A selected record that was also among the linked records gets a second reprocess row,
        // since the base class has already logged it.
        this.handleLog(pkIds);
    }

    @Override
    protected void recordProcessLog(DynamicObject processLog) {
        DynamicObjectCollection logEntry = processLog.getDynamicObjectCollection("entryentity");
        DynamicObject logRow = logEntry.addNew();
        // 重处理
        logRow.set("operateway", "1");
        logRow.set("processtime", new Date());
        logRow.set("processby", RequestContext.get().getCurrUserId());
        logRow.set("processway", "0");
    }

    /**
     * 预警处理结果方向一致的动作 设置为未处理
     */
    @Override
    protected Consumer<? super DynamicObject> getOrientResultAction() {
        // The base class applies this to the linked records only; it sets status "0", empties
        // processor and time, and sets the no-handling way.
        return bill -> {
            bill.set("processingstatus", "0");
            // 处理人
            bill.set("processor", null);
            // 处理时间
            bill.set("processingtime", null);
            // 处理方式
            bill.set("processingway", ProcessWayEnum.NOT_HAVE.getValue());
        };
    }

}
