/*
 * Base for operations that change the processing status of warning results. Before the
 * transaction, each selected record is set to manual handling. When the transaction begins, the
 * subclass's action is applied to records chained to the selected ones through
 * orient_result_identity; those records are then saved and logged through the subclass's
 * recordProcessLog. Subclasses supply the action and the log row, and may call handleLog again for
 * the selected records themselves.
 */
package kd.scmc.scmdi.form.plugin.op.solution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.scmdi.form.enumeration.solution.ProcessWayEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 预警方案流程状态变更基类
 */
public abstract class AbstractProcessStatusOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // handleOrientResult reads orient_result_identity from each selected record to find the
        // records it points to, so the field must be loaded.
        e.getFieldKeys().add("orient_result_identity");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        Consumer<? super DynamicObject> orientResultAction = getOrientResultAction();
        this.handleOrientResult(dataEntities, orientResultAction);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // 执行流程状态变更时，处理方式设为人工处理
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject data : dataEntities) {
            // A subclass can still overwrite processingway afterwards, as ReprocessOp does in
            // beginOperationTransaction.
            data.set("processingway", ProcessWayEnum.MAN_HANDLER.getValue());
        }
    }

    /**
     * 获取设置状态的动作
     */
    protected abstract Consumer<? super DynamicObject> getOrientResultAction();

    /**
     * 处理跟预警处理结果方向一致的数值
     */
    private void handleOrientResult(DynamicObject[] dataEntities, Consumer<? super DynamicObject> action) {
        // 当前所有的id
        List<Object> pkIds = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // 当前pkIds对应的orientIds
        List<Object> currentOrientPks =
                Arrays.stream(dataEntities).map(data -> data.get("orient_result_identity")).collect(Collectors.toList());
        // The first list gets records whose orient_result_identity leads, directly or through a
        // chain, to a selected record. The second gets the records a selected record points to,
        // and the records those point to in turn. If A is selected, A points to B, B points to C
        // and D points to A, the lists hold D and then B and C.
        List<Object> idsFromPkToOrient = new ArrayList<>();
        List<Object> idsFromOrientToPk = new ArrayList<>();
        // Entity name and type come from the first record, so the array must hold at least one
        // record.
        String entityName = dataEntities[0].getDataEntityType().getName();
        // 获取从所有选择id指向的orientIds的id
        this.buildIdsFromPkToOrient(entityName, idsFromPkToOrient, pkIds);
        // 获取所有orientid 对应的id
        this.buildIdsFromOrientToPk(entityName, idsFromOrientToPk, currentOrientPks);
        // The set removes ids found by both walks. The selected records themselves are absent
        // unless a chain leads back to them.
        Set<Object> allPkIds = new HashSet<>();
        allPkIds.addAll(idsFromPkToOrient);
        allPkIds.addAll(idsFromOrientToPk);
        DynamicObject[] linkedResults =
                BusinessDataServiceHelper.load(allPkIds.toArray(new Object[0]), dataEntities[0].getDynamicObjectType());
        // The action runs on freshly loaded copies typed like the selected records, and only these
        // copies are saved here.
        Arrays.stream(linkedResults).forEach(action);
        SaveServiceHelper.save(linkedResults);
        this.handleLog(allPkIds);
    }

    /**
     * 处理预警处理日志
     *
     * @param pkIds 主键ids
     */
    public void handleLog(Collection<?> pkIds) {
        // 查询出所有id待处理日志
        QFilter qFilter = new QFilter("warnresult", "in", pkIds);
        // One query fetches the existing logs for all given result ids, with their entry rows, so
        // a matching log gets a new row rather than a second header.
        DynamicObject[] processLogData = BusinessDataServiceHelper.load("scmdi_warning_process_log",
                "id,warnresult,entryentity.operateway,entryentity.processtime,entryentity.processby,entryentity.processway",
                new QFilter[]{qFilter});
        // 已有日志的
        List<DynamicObject> existingLogs = new ArrayList<>(pkIds.size());
        // 待新增日志的
        List<DynamicObject> newLogs = new ArrayList<>(10);
        // For each id, the loaded logs are scanned and the first log whose warnresult matches gets
        // a new row; otherwise a new log is built. With ids 10 and 11 and a log only for 10, that
        // log is extended and a new log is made for 11.
        for (Object pkId : pkIds) {
            boolean logExists = false;
            // 遍历所有的待处理日志，查看是否存在
            for (DynamicObject processLog : processLogData) {
                Long warningResult = processLog.getLong("warnresult");
                // Each id is cast to Long for the compare, so the ids passed in must be Long
                // values.
                if (warningResult.compareTo((Long) pkId) == 0) {
                    // 存在则追加一条记录
                    this.recordProcessLog(processLog);
                    existingLogs.add(processLog);
                    logExists = true;
                    break;
                }
            }
            if (!logExists) {
                // 不存在则构建一条记录
                DynamicObject log = BusinessDataServiceHelper.newDynamicObject("scmdi_warning_process_log");
                log.set("warnresult", pkId);
                this.recordProcessLog(log);
                newLogs.add(log);
            }
        }
        SaveServiceHelper.save(existingLogs.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(newLogs.toArray(new DynamicObject[0]));
    }

    /**
     * 将日志信息记录到dynamicObject上
     */
    protected abstract void recordProcessLog(DynamicObject processLog);

    /**
     * 从选择数据先后指向的orientIds数据
     */
    private void buildIdsFromPkToOrient(String entityName, List<Object> idsFromPkToOrient, List<Object> currentPks) {
        // Finds records whose orient_result_identity is in the current set, then recurses on those
        // records until a level finds nothing.
        QFilter qFilter = new QFilter("orient_result_identity", "in", currentPks);
        List<Object> resultPks =
                QueryServiceHelper.queryPrimaryKeys(entityName, qFilter.toArray(), null, -1);
        if (CollectionUtils.isNotEmpty(resultPks)) {
            idsFromPkToOrient.addAll(resultPks);
            this.buildIdsFromPkToOrient(entityName, idsFromPkToOrient, resultPks);
        }
    }

    /**
     * 构建从orientid拿到数据的id
     */
    private void buildIdsFromOrientToPk(String entityName, List<Object> idsFromOrientToPk,
                                        List<Object> currentOrientPks) {
        // Loads the records the current ids name and keeps their ids, then recurses on the ids
        // they point to; the walk ends when a level finds no record.
        QFilter qFilter = new QFilter("id", "in", currentOrientPks);
        DynamicObjectCollection orientResults =
                QueryServiceHelper.query(entityName, "id,orient_result_identity", qFilter.toArray(), null, -1);
        if (CollectionUtils.isNotEmpty(orientResults)) {
            List<Object> orientResultIdentityList = orientResults.stream()
                    .map(entity -> entity.get("orient_result_identity"))
                    .collect(Collectors.toList());
            List<Object> resultPks = orientResults.stream()
                    .map(entity -> entity.get("id"))
                    .collect(Collectors.toList());
            idsFromOrientToPk.addAll(resultPks);
            this.buildIdsFromOrientToPk(entityName, idsFromOrientToPk, orientResultIdentityList);
        }
    }
}
