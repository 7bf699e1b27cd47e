/*
 * Builds warning result records from rows matched by a warning rule. For each row it then either
 * saves a new result and notifies users, or treats the row as a repeat of an existing unprocessed
 * result. A WarnConfig held for the handler's lifetime supplies the result entity, the config id,
 * the suppression, auto-cancel and upgrade switches, and the rule entries. executeRowRule drives
 * the per-row path: build the result, flag results with the same fingerprint, look up a duplicate,
 * then either suppress it (raise the duplicate count, log it, maybe upgrade it) or notify and
 * save. autoCancelResult closes a pass by cancelling results that were not flagged and not
 * handled, then clearing the flags, so it relies on the per-row calls of that pass having run
 * first.
 */
package kd.scmc.scmdi.form.common.helper;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scmc.scmdi.business.judge.core.RuleEntryEditor;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.BosUser;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;
import kd.scmc.scmdi.form.common.utils.DynamicToMapUtils;
import kd.scmc.scmdi.form.common.utils.StringTemplateUtils;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;
import kd.scmc.scmdi.form.enumeration.solution.ProcessWayEnum;
import kd.scmc.scmdi.form.enumeration.warning.ExecType;
import kd.scmc.scmdi.form.enumeration.warning.UpgradePolicy;
import kd.scmc.scmdi.form.enumeration.warning.UpgradeStatus;
import kd.scmc.scmdi.form.enumeration.warning.WarningLevelEnum;
import kd.scmc.scmdi.form.handler.upgrade.UpgradeRuleProvider;
import kd.scmc.scmdi.form.vo.warning.DynamicField;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;
import kd.scmc.scmdi.form.vo.warning.WarningResult;
import kd.scmc.scmdi.form.vo.warning.WarningRule;

import org.apache.commons.lang3.StringUtils;

/**
 * 预警单据保存相关逻辑处理工具类
 *
 */
public class WarningResultHandler {


    /**
     * 预警配置
     */
    private final WarnConfig warnConfig;
    public static final String MASTERID = "masterid";
    public static final String NAME = "name";

    /**
     * The config is kept for all later calls; the methods read the result entity number, the
     * config id and the switches from it.
     */
    public WarningResultHandler(WarnConfig warnConfig) {
        this.warnConfig = warnConfig;
    }

    /**
     * 预警结果记录忽略字段
     */
    private static final Set<String> IGNORED_PROPERTIES_WARNING = Sets.newHashSet("id", "billno",
            "creator", "createtime", "modifier", "modifytime", "auditor", "auditdate");

    /**
     * 升级预警结果记录忽略字段
     */
    private static final Set<String> IGNORED_PROPERTIES_UPGRADE = Sets.newHashSet("id", "title", "content",
            "exec_type", "notified_users", "warninglevel", "processor", "processingtime", "orient_result_identity", "duplicated_count", "upgrade_status");


    /**
     * 获取预警结果
     *
     * @param record 预警记录
     * @param warningRule 预警规则
     * @return 预警结果
     */
    public DynamicObject getWarningResult(DynamicObject record,
                                          DynamicObject matchedWarningData,
                                          String filterConditionRead,
                                          MetricMapping metricMapping,
                                          WarningRule warningRule) {
        // 生成上下文
        Map<String, Object> contextMap = getContextMap(matchedWarningData, warningRule);

        // 通知标题
        String titleTemplate = warningRule.getMonitorNotifyTitle();
        String contentTemplate = warningRule.getMonitorNotifyContentTag();
        // Both templates are filled from one context map, whose roots cfg, runtime and rule are
        // built by getContextMap.
        String title = StringTemplateUtils.getTextFromTemplate(titleTemplate, contextMap);
        String content = StringTemplateUtils.getTextFromTemplate(contentTemplate, contextMap);

        // 创建预警结果
        final BosEntity warningResultPersist = this.warnConfig.getWarningResultPersist();
        // A fresh, unsaved object of the configured result entity; nothing in this method persists
        // it, and executeRowRule saves it only when no duplicate is found.
        final DynamicObject target = BusinessDataServiceHelper.newDynamicObject(warningResultPersist.getNumber());
        // 编号沿用预警记录的编号
        target.set("billno", record.getString("billno"));
        // Stores the record's primary key rather than the record object itself.
        target.set("warning_record", record.getPkValue());
        target.set("warning_config", this.warnConfig.getDynamicObject());
        target.set("warninglevel", warningRule.getWarningLevel());
        // 告警需要携带运行态的 warning_object 字段
        target.set("warning_object", this.warnConfig.getWarningObject().getId());
        // warning_title receives CommonUtils.subString(title, 255) while warning_title_tag keeps
        // the full rendered text, so a long title survives whole in the tag field.
        target.set("warning_title", CommonUtils.subString(title, 255));
        target.set("warning_title_tag", title);
        target.set("warning_content", content);
        target.set("filter_condition_read_tag", filterConditionRead);
        // New results start unprocessed and not upgraded; the duplicate and flag lookups only
        // consider unprocessed rows, and upgradeRuleMatched skips rows whose status is Y.
        target.set("processingstatus", ProcessStatusEnum.UNPROCESSED.getStatusCode());
        target.set("upgrade_status", UpgradeStatus.N.name());
        target.set("exec_type", record.getString("exec_type"));
        // The creator is filled only when a request context exists; otherwise the field stays
        // unset.
        if (RequestContext.get() != null) {
            target.set("creator", RequestContext.get().getCurrUserId());
        }

        // 为预警结果对象赋值
        DataEntityPropertyCollection fromProperties = matchedWarningData.getDataEntityType().getProperties();
        DataEntityPropertyCollection targetProperties = target.getDataEntityType().getProperties();

        // This runs after the fixed assignments above, so a matched-data property that shares a
        // name with one of them and is not in IGNORED_PROPERTIES_WARNING overwrites it. Properties
        // the result entity lacks are skipped, so extra fields of the matched row are dropped.
        fromProperties.forEach((fromProperty) -> {
            // 过滤掉上面列举出来的，系统字段不需要去拿
            if (!IGNORED_PROPERTIES_WARNING.contains(fromProperty.getName()) && targetProperties.containsKey(fromProperty.getName())) {
                target.set(fromProperty.getName(), fromProperty.getValue(matchedWarningData));
            }
        });
        // Set after the copy loop, so a same-named property of the matched row cannot overwrite
        // it.
        target.set("warning_result_object", warningResultPersist.getNumber());
        // Stored as JSON of the form {"fromMetric":[...]}, with one DynamicField for each metric
        // mapping entry present on the matched row.
        final Map<String, Object> dynamicFields = getDynamicFields(matchedWarningData, metricMapping, fromProperties);
        target.set("dynamic_fields_tag", JSON.toJSONString(dynamicFields));
        // fingerprint
        String fingerPrint = metricMapping.generateFingerPrint(target);
        target.set("fingerprint_tag", fingerPrint);
        // String.hashCode of the fingerprint is kept as a query key. Because different
        // fingerprints can share a hash, getDuplicatedData also compares the full fingerprint_tag.
        String fingerPrintHashCode = String.valueOf(fingerPrint.hashCode());
        target.set("fingerprint_hash", fingerPrintHashCode);
        // 设置默认的处理方式为无
        target.set("processingway", ProcessWayEnum.NOT_HAVE.getValue());
        // 设置ismark 为true
        target.set("ismark", true);
        return target;
    }

    /**
     * Handles one matched row and returns true when the row was treated as a repeat. Rows with the
     * same fingerprint are flagged before the duplicate lookup, whether or not suppression is on.
     * handleUpGrade runs before the save, so the notified_users it writes onto the new result are
     * saved with it.
     */
    public Boolean executeRowRule(DynamicObject record, DynamicObject matchedWarningData, String filterConditionRead, MetricMapping metricMapping, WarningRule warningRule) {
        DynamicObject warningResult = getWarningResult(record, matchedWarningData, filterConditionRead, metricMapping, warningRule);
        markSameFingerprintData(metricMapping, warningResult, warnConfig);
        // 查询相同方案、相同预警等级且数据指纹相同的重复数据
        // 仅在开启预警压制时才会查询, 否则不会过滤
        Optional<WarningResult> duplicatedData = getDuplicatedData(metricMapping, warningRule, warningResult, warnConfig);
        // 处理预警升级
        this.handleUpGrade(record, metricMapping, warningRule, warningResult, duplicatedData);

        if (!duplicatedData.isPresent()) {
            // Only non-duplicates are saved, through the platform save operation. A duplicate's
            // result object is discarded; its effect remains only in the original row's count, the
            // suppression log and any upgrade row.
            OperationServiceHelper.executeOperate("save", warningResult.getDataEntityType().getName(), new DynamicObject[]{warningResult});
        }
        // 返回的是否是重复的数据
        return duplicatedData.isPresent();
    }

    /**
     * 处理预警升级
     *
     * @param record                        记录
     * @param metricMapping                 指标映射
     * @param warningRule                   预警规则
     * @param warningResult                 预警结果
     * @param duplicatedData 是否重复的数据
     */
    public void handleUpGrade(DynamicObject record, MetricMapping metricMapping, WarningRule warningRule, DynamicObject warningResult, Optional<WarningResult> duplicatedData) {
        // Exactly one branch runs: a repeat never notifies the rule's users, and a new result is
        // never logged or upgraded here.
        boolean duplicated = duplicatedData.isPresent();
        if (duplicated) {
            // 数据指纹相同，压制不处理
            DynamicObject orientData = this.setDuplicated(duplicatedData.get());
            // 记录预警压制记录
            this.recordRiddingLog(record, orientData, warningResult, metricMapping);
            // 判断预警升级逻辑
            this.upgrade(orientData);
        } else {
            // The message uses the full title tag, not the warning_title field that may be
            // shortened.
            String title = warningResult.getString("warning_title_tag");
            String content = warningResult.getString("warning_content");
            this.notifyToUsers(title, content, warningRule.getMonitorNotifyUsers(), warningRule.getMonitorNotifyTypes(), warningResult);
        }
    }


    /**
     * 获取重复的数据
     *
     * @param metricMapping  指标映射
     * @param warningRule    预警规则
     * @param warningResult  预警结果
     * @return 重复的预警结果
     */
    public Optional<WarningResult> getDuplicatedData(MetricMapping metricMapping,
                                                     WarningRule warningRule,
                                                     DynamicObject warningResult,
                                                     WarnConfig warnConfig) {
        // Suppression needs both the config switch and an enabled suppression setting. For
        // example, a switch of true with a suppression status other than ENABLED gives an empty
        // result.
        boolean ridding = warnConfig.getEnableWarningRidding()
                && warnConfig.getWarningRidding().getEnable() == UseStatusEnum.ENABLED;

        Optional<WarningResult> duplicatedData;
        if (ridding) {
            // 根据指纹判断重复
            String fingerPrint = warningResult.getString("fingerprint_tag");
            String fingerPrintHashCode = String.valueOf(fingerPrint.hashCode());
            BosEntity warningResultPersist = warnConfig.getWarningResultPersist();
            // The selected fields are the metric business fields plus the columns the mapping and
            // the later steps read. Candidates must share the hash, the config and the rule's
            // level, must not be upgrade results, and must still be unprocessed. So an upgraded
            // result is never returned as a duplicate, and a processed one never suppresses a new
            // warning.
            DynamicObject[] orientDataList = BusinessDataServiceHelper.load(
                    warningResultPersist.getNumber(),
                    metricMapping.getBizFieldKeys().stream().collect(Collectors.joining(",")) + ",warning_config,createtime,fingerprint_tag,duplicated_count,upgrade_status,warninglevel",
                    // 根据数据指纹hash过滤已存在的相同的数据，校验的是数据指纹相同且预警方案相同
                    new QFilter[]{new QFilter("fingerprint_hash", "=", fingerPrintHashCode),
                            new QFilter("warning_config", "=", warnConfig.getId()),
                            // 查询相同预警等级的且方案相同的且类型不为升级的未处理数据
                            new QFilter("warninglevel", "=", warningRule.getWarningLevel()),
                            new QFilter("exec_type", "!=", ExecType.UPGRADE.name()),
                            new QFilter("processingstatus", "=", ProcessStatusEnum.UNPROCESSED.getStatusCode())
                    });
            // The hash only narrows the load; checkFingerPrint then keeps rows whose full
            // fingerprint matches, and the newest by createtime wins. For example, two matches
            // created at times t1 < t2 yield the t2 row.
            duplicatedData = DynamicDataMapper.convertCollection(orientDataList, WarningResult.class).stream()
                    // 相同数据指纹才是重复的
                    .filter(orientData -> orientData.checkFingerPrint(fingerPrint))
                    // 根据创建时间降序排列，取第一个
                    .sorted((d1, d2) -> d2.getCreatetime().compareTo(d1.getCreatetime())).findFirst();
        } else {
            // With suppression off no lookup is made, so every row counts as new and is saved.
            duplicatedData = Optional.empty();
        }
        return duplicatedData;
    }

    /**
     * 将指纹相同的未处理数据标记为 ismark
     *
     * @param metricMapping  指标映射
     * @param warningResult  预警结果
     */
    public void markSameFingerprintData(MetricMapping metricMapping,
                                            DynamicObject warningResult,
                                            WarnConfig  warnConfig) {
        // 判断是否需要预警自动撤销
       final Boolean needMark = warnConfig.getEnableAutoCancel();
       // Null is treated as disabled. When enabled, every unprocessed result of this config with
       // the same fingerprint hash gets ismark set, so autoCancelResult keeps it. Unlike
       // getDuplicatedData, there is no check on level, exec type or full fingerprint here, so
       // hash matches at any level, upgrade rows included, are flagged.
       if(needMark != null && needMark){
           final String fingerPrint = warningResult.getString("fingerprint_tag");
           final String fingerPrintHashCode = String.valueOf(fingerPrint.hashCode());
           final BosEntity warningResultPersist = warnConfig.getWarningResultPersist();
           final DynamicObject[] needMarkData = BusinessDataServiceHelper.load(
                   warningResultPersist.getNumber(),
                   String.join(",", metricMapping.getBizFieldKeys()) + ",warning_config,createtime,fingerprint_tag,duplicated_count,upgrade_status,warninglevel,ismark",
                   // 根据数据指纹hash过滤已存在的相同的数据，校验的是数据指纹相同且预警方案相同
                   new QFilter[]{new QFilter("fingerprint_hash", "=", fingerPrintHashCode),
                           new QFilter("warning_config", "=", warnConfig.getId()),
                           // 只查询未处理
                           new QFilter("processingstatus", "=", ProcessStatusEnum.UNPROCESSED.getStatusCode())
                   }
           );
           for(DynamicObject result:needMarkData){
               result.set("ismark", true);
           }
           // The flags are written back with update rather than through a save operation.
           SaveServiceHelper.update(needMarkData);
       }

    }

    /**
     * 自动撤销预警结果
     *
     */
    public void autoCancelResult() {
        // Results that were not re-marked since the last pass and were never handled (processing
        // way "none") are cancelled. This config's marks are then cleared for its next pass.
        Boolean enableAutoCancel = warnConfig.getEnableAutoCancel();
        // Null and false both skip the whole pass, including the flag reset below.
        if (null == enableAutoCancel || Boolean.FALSE.equals(enableAutoCancel)) {
            return;
        }
        // 查询ismark为false且处理方式为无的数据
        final DynamicObject[] needCancelData = getNeedCancelData();
        // Each result to cancel is set to auto-cancelled and processed, with processor 1L and the
        // current time, and its id is gathered for the log lookup.
        if (needCancelData.length > 0) {
            List<Long> idList = new ArrayList<>(needCancelData.length);
            for (DynamicObject data : needCancelData) {
                data.set("processingway", ProcessWayEnum.AUTO_CANCEL.getValue());
                data.set("processingstatus", ProcessStatusEnum.PROCESSED.getStatusCode());
                data.set("processor", 1L);
                data.set("processingtime",new Date());
                // The id is cast to Long because queryAndRecordProcessLog compares the logs' Long
                // warnresult values against it.
                idList.add((Long) data.getPkValue());
            }
            // 记录撤销流程
            this.queryAndRecordProcessLog(needCancelData, idList);
            SaveServiceHelper.update(needCancelData);
        }
        // 更新ismark为false
        DynamicObject[] changeMarkData = BusinessDataServiceHelper.load(warnConfig.getWarningResultPersist()
                .getNumber(),
                "id,billno,processingway,ismark",
                new QFilter[]{new QFilter("ismark", "=", true),
                        new QFilter("warning_config", "=", warnConfig.getId())
                });
        // Clears every flag of this config, including flags set during this pass, so the next pass
        // starts with all results unflagged and only the rows hit again get flagged again. Rows
        // cancelled above already had ismark false and are not loaded here.
        if (changeMarkData.length > 0) {
            Arrays.stream(changeMarkData).forEach(data -> data.set("ismark", false));
            SaveServiceHelper.update(changeMarkData);
        }
    }


    /**
     * 获取需要撤销的数据
     *
     * @return {@link DynamicObject[]}
     */
    private DynamicObject[] getNeedCancelData() {
        // Selects results of this config that were not flagged in this pass and whose processing
        // way is still none; processing status is not filtered. The selected fields are the ones
        // autoCancelResult writes.
        String entityNumber = warnConfig.getWarningResultPersist().getNumber();
        Long id = warnConfig.getId();
        QFilter idFilter = new QFilter("warning_config", "=", id);
        QFilter markFilter = new QFilter("ismark", "=", false);
        QFilter wayFilter = new QFilter("processingway", "=", ProcessWayEnum.NOT_HAVE.getValue());
        return BusinessDataServiceHelper.load(entityNumber,
                "id,billno,processingway,processingstatus,ismark,processor,processingtime",
                new QFilter[]{idFilter, markFilter, wayFilter});
    }


    /**
     * 记录流程
     *
     * @param needCancelData 需要取消数据
     * @param idList         id列表
     */

    private void queryAndRecordProcessLog(DynamicObject[] needCancelData, List<Long> idList) {
        // Holds one log object per cancelled result, either an existing log loaded here or a new
        // one, so that all of them are saved in one call.
        List<DynamicObject> list = new ArrayList<>(needCancelData.length);
        // A single query loads the logs for every cancelled id, together with their entry rows, so
        // that new rows can be appended to them.
        QFilter qFilter = new QFilter("warnresult", "in", idList);
        DynamicObject[] processLogData = BusinessDataServiceHelper.load(
                "scmdi_warning_process_log",
                "id,warnresult,entryentity.operateway,entryentity.processtime,entryentity.processby,entryentity.processway",
                new QFilter[]{qFilter});
        for (DynamicObject data : needCancelData) {
            Object pkValue = data.getPkValue();
            boolean logFound = false;

            // 查找已有的处理日志
            for (DynamicObject processLog : processLogData) {
                // Linear search for each result: the first log whose warnresult equals the id
                // receives the new row, and any later log for the same id is left unchanged.
                Long warningResultId = processLog.getLong("warnresult");
                if (warningResultId.compareTo((Long) pkValue) == 0) {
                    recordProcessLog(processLog);
                    list.add(processLog);
                    logFound = true;
                    break;
                }
            }
            // 没有处理日志
            if (!logFound) {
                // 新建日志单
                DynamicObject log = BusinessDataServiceHelper.newDynamicObject("scmdi_warning_process_log");
                // A new log points at the result by its primary key.
                log.set("warnresult", pkValue);
                recordProcessLog(log);
                list.add(log);
            }
        }
        SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
    }

    /**
     * Appends one entry row to the given log without saving it; queryAndRecordProcessLog collects
     * the log and saves it.
     */
    private void recordProcessLog(DynamicObject processLog){

        final DynamicObjectCollection logEntry = processLog.getDynamicObjectCollection("entryentity");
        final DynamicObject logRow = logEntry.addNew();
        //操作方式(1-处理,2-处理撤销)
        logRow.set("operateway", "2");
        logRow.set("processtime", new Date());
        //用户id为1的系统用户
        logRow.set("processby", 1L);
        //处理方式
        logRow.set("processway", ProcessWayEnum.AUTO_CANCEL.getValue());
    }


    /**
     * 获取属性值
     * 会特殊处理基础资料
     *
     * @param value 属性值
     * @return {@link String}
     */
    public static String getPropertyValue(Object value) {
        // Produces the string stored as a dynamic field value. Null gives an empty string, base
        // data gives its primary key, a BigDecimal gives its plain form without trailing zeros,
        // and anything else gives String.valueOf. Example: 12.500 gives "12.5" and 1.00E+2 gives
        // "100".
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject baseData = (DynamicObject) value;
            // 获取基础资料属性的的id值
            return String.valueOf(baseData.getPkValue());
        }
        if(value instanceof BigDecimal){
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }


    /**
     * 获取显示值，基础资料取其显示名称
     *
     * @param value 属性值
     * @return {@link String}
     */
    public static String getDisplayValue(IDataEntityProperty entityProperty, Object value) {
        // Follows the same rules as getPropertyValue, except that null shows as "-" and base data
        // is rendered by the property's getDisplayValue. A DynamicObject value must come with a
        // BasedataProp property, because it is cast without a check.
        if (value == null) {
            return "-";
        }
        if (value instanceof DynamicObject) {
            BasedataProp basedataProp = (BasedataProp) entityProperty;
            return basedataProp.getDisplayValue(value);
        }
        if(value instanceof BigDecimal){
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }


    /**
     * 获取动态字段map
     *
     * @param warningObject  运行实例
     * @param metricMapping  指标属性
     * @param fromProperties 动态属性
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    private static Map<String, Object> getDynamicFields(DynamicObject warningObject, MetricMapping metricMapping, DataEntityPropertyCollection fromProperties) {

        // 按照度量和指标的定义获取实例中的字段, 这里需要转换出字段名称的
        List<MetricMappingEntry> metricMappingEntry = metricMapping.getMetricMappingEntry();

        // Entries whose business field key is missing from the matched row are dropped, so the
        // list can be shorter than the mapping. Each field keeps its raw value, display value and
        // property class name, and, for base data, the base entity id.
        List<DynamicField> metricAndDimensionFields = metricMappingEntry.stream()
                // 过滤掉实例中没有的字段
                .filter(entry -> fromProperties.containsKey(entry.getBizEntityFieldKey()))
                .map(entry -> {
                    DynamicField dynamicField = new DynamicField();
                    // 字段名称
                    dynamicField.setFieldName(entry.getBizEntityFieldName());
                    // 字段名
                    dynamicField.setKey(entry.getBizEntityFieldKey());
                    // 值 (如果是基础资料这里为id,如果是数字则去掉末尾的0,如果是文本,这里是文本值)
                    dynamicField.setValue(getPropertyValue(warningObject.get(entry.getBizEntityFieldKey())));

                    // 根据属性名称获取属性
                    IDataEntityProperty entityProperty = fromProperties.get(entry.getBizEntityFieldKey());
                    // 显示值 (如果是基础资料这里为名称,如果是文本,这里是文本值)
                    dynamicField.setDisplayValue(getDisplayValue(entityProperty, warningObject.get(entry.getBizEntityFieldKey())));
                    if (entityProperty != null) {
                        // 字段类型
                        dynamicField.setFiledType(entityProperty.getClass().getName());
                    }
                    // 如果是基础资料属性,需要额外保存一个基础资料的数据实体id
                    if (entityProperty instanceof BasedataProp) {
                        String baseEntityId = ((BasedataProp) entityProperty).getBaseEntityId();
                        dynamicField.setBaseDataEntityId(baseEntityId);
                    }
                    return dynamicField;
                })
                .collect(Collectors.toList());
        // 存储动态字段,字段为fromMetric（指标和维度）
        Map<String, Object> dynamicFields = new HashMap<>(1);
        dynamicFields.put("fromMetric", metricAndDimensionFields);
        return dynamicFields;
    }

    /**
     * 记录预警压制记录
     *
     * @param record       记录
     * @param orientData   绑定数据
     * @param target       目标
     * @param metricMapping 指标映射
     */
    private void recordRiddingLog(DynamicObject record, DynamicObject orientData, DynamicObject target, MetricMapping metricMapping) {
        // 记录预警压制记录
        final DynamicObject log = BusinessDataServiceHelper.newDynamicObject("scmdi_warn_ridding_log");
        // The suppression log links the current record, several values of the new unsaved result,
        // and the kept original row, which it names by entity name and primary key.
        log.set("warning_record", record);
        log.set("createtime", new Date());
        log.set("warning_object", target.get("warning_object"));
        log.set("filter_condition_read_tag", target.get("filter_condition_read_tag"));
        log.set("warninglevel", target.get("warninglevel"));
        log.set("rdiding_data_table", orientData.getDataEntityType().getName());
        log.set("rdiding_data", orientData.getPkValue());
        log.set("creator", target.get("creator"));
        // 记录当前的动态属性值
        List<MetricMappingEntry> mappingEntries = metricMapping.getMetricMappingEntry();
        DynamicObjectCollection logEntry = log.getDynamicObjectCollection("entryentity");
        DataEntityPropertyCollection properties = target.getDataEntityType().getProperties();
        // An AtomicInteger is used because the lambda cannot reassign a local int. It counts only
        // the rows actually added: three mapping entries whose second is missing from the result
        // give rows with seq 0 and 1.
        AtomicInteger seq = new AtomicInteger();
        mappingEntries.forEach((metricMappingEntry -> {
            String bizEntityFieldKey = metricMappingEntry.getBizEntityFieldKey();
            // 目标实例中没有该属性
            if (!properties.containsKey(bizEntityFieldKey)) {
                return;
            }
            // Values are read from the new result, which carries the row's copied business fields,
            // not from the original.
            DynamicObject entryRow = logEntry.addNew();
            Object value = target.get(bizEntityFieldKey);
            // Base data is stored by its primary key, so the entry holds a plain value.
            value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            entryRow.set("field_key", bizEntityFieldKey);
            entryRow.set("field_name", metricMappingEntry.getBizEntityFieldName());
            entryRow.set("field_value", value);
            // field_class_type is the Java type of the property's value, whereas entity_type below
            // holds the base data's complex type name.
            entryRow.set("field_class_type", properties.get(bizEntityFieldKey).getPropertyType().getName());
            entryRow.set("metric_field_type", metricMappingEntry.getFieldType().name());
            // 如果是基础资料,需要保存当前基础资料的类型
            if (properties.get(bizEntityFieldKey) instanceof BasedataProp) {
                entryRow.set("entity_type", ((BasedataProp) properties.get(bizEntityFieldKey)).getComplexType().getName());
            }
            entryRow.set("seq", seq.getAndIncrement());
        }));
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /**
     * 设置数据重复,使用SQL更新重复数量
     *
     * @param warningResult 预警结果
     * @return oriData
     */
    private DynamicObject setDuplicated(WarningResult warningResult) {
        // 设置单据重复逻辑
        final String tableName = warningResult.getDynamicObject().getDataEntityType().getAlias();
        // Raises the count with one SQL statement on the result entity's table alias and id, with
        // no load-modify-save of the row. The row is then reloaded by id, so the caller sees the
        // new count.
        DB.execute(new DBRoute("scm"), "update " + tableName + " set fduplicated_count=fduplicated_count+1 where fid=?", new Object[]{warningResult.getId()});
        return BusinessDataServiceHelper.loadSingle(warningResult.getId(), warningResult.getDynamicObject().getDataEntityType().getName());
    }

    /**
     * 向人员推送消息
     *
     * @param title 标题
     * @param content 内容
     * @param notifyUsers 消息通知人员
     * @param monitorNotifyTypes 消息通知类型
     * @param target   目标
     */
    private void notifyToUsers(String title, String content, List<BosUser> notifyUsers, List<String> monitorNotifyTypes, DynamicObject target) {
        // One send reaches all the listed users. The notify type string drops empty entries and
        // message_center: types t1, message_center, an empty string and t2 give "t1,t2".
        List<Long> userIds = notifyUsers.stream().map(BosUser::getId).collect(Collectors.toList());
        MessageInfo info = new MessageInfo();
        info.setTitle(title);
        info.setContent(content);
        info.setUserIds(userIds);
        info.setType("warning");
        // The message's entity number is the config entity's name, not the result entity's.
        info.setEntityNumber(this.warnConfig.getDynamicObject().getDataEntityType().getName());
        ILocaleString messageTag = new LocaleString();
        messageTag.setLocaleValue_en("bec");
        messageTag.setLocaleValue_zh_CN(ResManager.loadKDString("事件中心", "PreWarningRuleCalculateObj_0", "scmc-scmdi-form"));
        info.setMessageTag(messageTag);
        info.setNotifyType(monitorNotifyTypes.stream().filter(t -> StringUtils.isNotEmpty(t) && !t.equals("message_center")).collect(Collectors.joining(",")));
        info.setTplScene(ResManager.loadKDString("消息场景编码", "PreWarningRuleCalculateObj_1", "scmc-scmdi-form"));
        info.setTemplateNumber(ResManager.loadKDString("模板编码", "PreWarningRuleCalculateObj_2", "scmc-scmdi-form"));
        // 一次性推送给全部用户
        MessageCenterServiceHelper.sendMessage(info);
        // After sending, the recipients are recorded on the target; the target is not saved here,
        // so the caller must save it afterwards.
        setNotifyUsers(target, userIds);
    }

    private static void setNotifyUsers(DynamicObject target, List<Long> userIds) {
        // Only ids that exist as bos_user rows end up on the result; other ids are left out
        // without an error.
        final DynamicObject[] userEntities = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{
                new QFilter("id", "in", userIds.toArray(new Long[userIds.size()]))
        });
        // 将已通知用户写入多选基础资料字段
        final DynamicObjectCollection users = target.getDynamicObjectCollection("notified_users");

        // A new collection replaces notified_users as a whole, so any recipients already on the
        // target are dropped; each row's fbasedataid holds a loaded user.
        final DynamicObjectCollection targetUserCollection = new DynamicObjectCollection();
        for (DynamicObject targetUser : userEntities) {
            DynamicObject userRow = new DynamicObject(users.getDynamicObjectType());
            userRow.set("fbasedataid", targetUser);
            targetUserCollection.add(userRow);
        }
        target.set("notified_users", targetUserCollection);
    }

    /**
     * 获取parseMap
     *
     * @param matchedWarningData 匹配到的预警数据
     * @param warningRule        预警信息
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    private Map<String, Object> getContextMap(DynamicObject matchedWarningData, WarningRule warningRule) {
        // Templates see three roots: cfg for the config object, runtime for the matched row, and
        // rule, which holds only warninglevel.
        Map<String, Object> resultMap = new HashMap<>();
        // 用于处理传入的文本信息
        Map<String, Object> cfg = DynamicToMapUtils.convertDynamicObjectToMap(warnConfig.getDynamicObject());
        resultMap.put("cfg", cfg);

        Map<String, Object> runtimeMap = DynamicToMapUtils.convertDynamicObjectToMap(matchedWarningData);
        resultMap.put("runtime", runtimeMap);

        Map<String, Object> ruleMap = new HashMap<>();
        // The level is converted to its description, so templates show the text form rather than
        // the stored value.
        ruleMap.put("warninglevel", WarningLevelEnum.getDescByValue(warningRule.getWarningLevel()));
        resultMap.put("rule", ruleMap);

        return resultMap;
    }

    /**
     * 升级预警是否命中升级规则
     */
    private boolean upgradeRuleMatched(DynamicObject warningResult) {
        // No upgrade happens when the config switch is off or the result has already produced an
        // upgrade (status Y). Otherwise the upgrade rule editor judges the config object against
        // the result.
        if (!warnConfig.getUpgradeEnabled()) {
            return false;
        }
        String upgradeStatus = warningResult.getString("upgrade_status");
        if (upgradeStatus.equals(UpgradeStatus.Y.name())) {
            return false;
        }
        RuleEntryEditor ruleEntryEditor = UpgradeRuleProvider.getRuleEntryEditor();
        return ruleEntryEditor.judge(warnConfig.getDynamicObject(), warningResult);
    }


    /**
     * handleUpGrade passes the row reloaded by setDuplicated, so the judge sees the raised
     * duplicated_count.
     */
    public void upgrade(DynamicObject orientResult) {
        if (upgradeRuleMatched(orientResult)) {
            this.addUpgradeWarningResult(orientResult);
        }
    }

    private void addUpgradeWarningResult(DynamicObject orientResult) {
        // 升级
        Integer warningLevel = Integer.valueOf(orientResult.getString("warninglevel"));
        // The stored level string is parsed, for example "2" to 2, and the policy maps it to the
        // next level. Null means there is no higher level, and nothing is created or saved.
        UpgradePolicy upgradePolicy = warnConfig.getUpgradePolicy();
        Integer nextLevel = upgradePolicy.getNextLevel(warningLevel, warnConfig);
        if (nextLevel == null) {
            return;
        }
        // 重新加载完整的原预警结果
        final DynamicObject wholeWarningResult = BusinessDataServiceHelper.loadSingle(orientResult.getPkValue(), orientResult.getDataEntityType().getName());
        // The original is set to Y and saved before the new row is built, so later duplicate hits
        // on it no longer pass upgradeRuleMatched.
        wholeWarningResult.set("upgrade_status", UpgradeStatus.Y.name());
        SaveServiceHelper.save(new DynamicObject[]{wholeWarningResult});

        // Mapped to WarningResult so that the original's title and content can be reached through
        // getOrientWarningResult.
        WarningResult warningResult = DynamicDataMapper.convert(wholeWarningResult, WarningResult.class);
        WarningResult orientWarningResult = warningResult.getOrientWarningResult();

        final IDataEntityType dataEntityType = wholeWarningResult.getDataEntityType();
        final DynamicObject target = BusinessDataServiceHelper.newDynamicObject(dataEntityType.getName());
        // 为预警结果对象赋值,除了忽略字段,其他全部拷贝
        DataEntityPropertyCollection fromProperties = dataEntityType.getProperties();
        // Copies everything outside IGNORED_PROPERTIES_UPGRADE, so fields such as billno,
        // fingerprint_hash, warning_config and createtime are copied, and the assignments below
        // overwrite the copied values where they overlap.
        fromProperties.forEach((fromProperty) -> {
            if (!IGNORED_PROPERTIES_UPGRADE.contains(fromProperty.getName())) {
                target.set(fromProperty.getName(), fromProperty.getValue(wholeWarningResult));
            }
        });
        // Marking the copy as UPGRADE keeps it out of getDuplicatedData, whose query excludes that
        // exec type.
        target.set("exec_type", ExecType.UPGRADE.name());
        // The original's title and content are wrapped with localized markers. As in
        // getWarningResult, the title field gets the subString result and the tag gets the full
        // text.
        final String title = ResManager.loadKDString("【预警升级】", "WarningResultHandler_UPGRADE_title", "scmc-scmdi-form") + orientWarningResult.getWarningTitle();
        final String content = orientWarningResult.getWarningContent() + ResManager.loadKDString("【当前消息为预警自动升级后所发送消息】", "WarningResultHandler_UPGRADE_content", "scmc-scmdi-form");
        target.set("warning_title", CommonUtils.subString(title, 255));
        target.set("warning_title_tag", title);
        target.set("warning_content", content);
        target.set("warninglevel", nextLevel);
        // Links the copy back to the result it came from; getPrimitiveWarningLevel follows this
        // link.
        target.set("orient_result_identity", orientResult.getPkValue());
        target.set("createtime", new Date());
        target.set("upgrade_status", UpgradeStatus.N.name());

        // 设置通知消息类型并推送消息, 如果预警配置中配置了升级通知, 则按照配置推送
        final List<String> upgradeNotifyType = warnConfig.getUpgradeNotifyType();
        final List<BosUser> upgradeNotifyUser = warnConfig.getUpgradeNotifyUser();
        // Upgrade recipients are used only when CommonUtils.isAnyNullOrEmpty finds both the type
        // list and the user list filled. Otherwise the notification goes to the recipients of the
        // rule at the chain's original level.
        if (!CommonUtils.isAnyNullOrEmpty(upgradeNotifyType, upgradeNotifyUser)) {
            this.notifyToUsers(title, content, upgradeNotifyUser, upgradeNotifyType, target);
        } else {
            // 升级通知没有配置，获取到原始等级的配置
            String primitiveWarningLevel = this.getPrimitiveWarningLevel(orientResult);
            // Requires a rule entry at that original level; if none matches, get() throws
            // NoSuchElementException before the upgrade row is saved.
            final WarningRule warningRule = warnConfig.getRuleEntry().stream().filter(w -> w.getWarningLevel().equals(primitiveWarningLevel)).findFirst().get();
            this.notifyToUsers(title, content, warningRule.getMonitorNotifyUsers(), warningRule.getMonitorNotifyTypes(), target);
        }

        // Saved after notifying, so notified_users is stored with the new row.
        OperationServiceHelper.executeOperate("save", dataEntityType.getName(), new DynamicObject[]{target});
    }


    /**
     * 获取原始预警等级
     * 沿 orient_result_identity 递归查找到最初的预警结果，取其预警等级
     *
     * @param warningResult 预警结果
     * @return {@link String}
     */
    private String getPrimitiveWarningLevel(DynamicObject warningResult) {
        String entityKey = warningResult.getDataEntityType().getName();
        // Recursion: a result with a nonzero orient_result_identity is replaced by the row it
        // points to, until a row with zero is reached, and that row's level is returned. Example:
        // C links to B, B links to A, and A holds zero, so A's level is returned.
        long orientResultId = warningResult.getLong("orient_result_identity");
        if (orientResultId != 0) {
            QFilter qFilter = new QFilter("id", "=", orientResultId);
            // Only the link and the level are queried, which is all each step of the recursion
            // reads.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityKey, "orient_result_identity,warninglevel", qFilter.toArray());
            return getPrimitiveWarningLevel(dynamicObject);
        }
        return warningResult.getString("warninglevel");
    }


}
