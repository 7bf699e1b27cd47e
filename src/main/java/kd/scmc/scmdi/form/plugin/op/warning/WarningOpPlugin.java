/*
 * Keeps a warning scheme's scheduled monitoring in step with its operations. Each entity is mapped
 * to a WarnConfig, and the operation key picks the action. On audit or enable, a scheme that is
 * both enabled and audited gets each rule's filter condition compiled into script text, which is
 * written back onto its rule rows. Its schedule job, which runs MonitorTask, and its plan are then
 * replaced, and the new ids are stored on the scheme. On disable, delete or unaudit, the stored
 * plan and job are deleted. All schedule calls go through one static JobDispatcherProxy.
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.StatusEnum;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;
import kd.scmc.scmdi.form.task.MonitorTask;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;
import kd.scmc.scmdi.form.vo.warning.WarningRule;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * 预警方案启用停用插件
 */
public class WarningOpPlugin extends AbstractOperationServicePlugIn {
	/**
	 * One proxy instance is shared by every plugin instance for all job and plan create and delete
	 * calls.
	 */
	private static final JobDispatcherProxy proxy = new JobDispatcherProxy();
	/**
	 * Every job created by addScheduledMonitor is registered under this app id.
	 */
	private static final String appId = "scmoc";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// These keys cover what DynamicDataMapper reads into WarnConfig and what the later set
		// calls write, such as monitor_job, monitor_plan and the rule rows' tags.
		e.getFieldKeys().add("monitor_job");
		e.getFieldKeys().add("monitor_plan");
		e.getFieldKeys().add("monitor_date_range_start");
		e.getFieldKeys().add("monitor_date_range_end");
		e.getFieldKeys().add("monitor_time");
		e.getFieldKeys().add("monitor_day");
		e.getFieldKeys().add("monitor_slot");
		e.getFieldKeys().add("monitor_cron");
		// 注册任务名
		e.getFieldKeys().add("number");
		e.getFieldKeys().add("name");
		// 转换规则条件
		e.getFieldKeys().add("rule_entry.filter_condition_json_tag");
		e.getFieldKeys().add("rule_entry.filter_condition_read_tag");
		e.getFieldKeys().add("rule_entry.filter_condition_formula_tag");
		e.getFieldKeys().add("warning_object");
		// 预警方案状态
		e.getFieldKeys().add("status");
		e.getFieldKeys().add("enable");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// The same key drives the switch for every entity in the batch.
		final String operationKey = e.getOperationKey();
		// 转换规则条件
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject earlyWarning : dataEntities) {
			// WarnConfig gives typed access to the entity's status, rules and schedule fields used
			// below.
			WarnConfig warnConfig = DynamicDataMapper.convert(earlyWarning, WarnConfig.class);
			switch (operationKey) {
			case "audit":
			case "enable":
				UseStatusEnum useStatus = warnConfig.getEnable();
				StatusEnum status = warnConfig.getStatus();
				// A schedule is built only for a scheme that is both enabled and audited; the others
				// in the batch are still looked at.
				if (useStatus == UseStatusEnum.DISABLED || status != StatusEnum.AUDITED) {
					// continue moves on to the next entity, so a disabled or unaudited scheme gets
					// neither compiled rules nor a schedule.
					continue;
				}
				// The compiled filter text is written onto the rule rows inside the transaction,
				// so it is saved along with the scheme.
				getJudgeExpression(warnConfig, earlyWarning);
				addScheduledMonitor(warnConfig);
				break;
			case "disable":
			case "delete":
			case "unaudit":
				// These keys remove the schedule whatever the scheme's current status is.
				deletePlan(warnConfig);
				break;
			// Any other operation key leaves the schedule untouched.
			default:
				break;
			}
		}
	}

	/**
	 * For each rule with a deserialized filter condition, builds a FilterBuilder against the
	 * warning object's entity metadata and stores two outputs on the matching rule row: scripts[1]
	 * goes to filter_condition_read_tag and scripts[0] to filter_condition_formula_tag. Rows whose
	 * condition is null are skipped and keep their previous tags.
	 */
	private void getJudgeExpression(WarnConfig warnConfig, DynamicObject earlyWarning) {
		String warningObjectEntityNumber = warnConfig.getWarningObject().getNumber();
		List<WarningRule> ruleEntry = warnConfig.getRuleEntry();
		for (int i = 0; i < ruleEntry.size(); i++) {
			WarningRule ruleRow = ruleEntry.get(i);
			if (ruleRow.getDeserializedFilterCondition() == null ){
				continue;
			}
			// The filter is interpreted against the entity named by the warning object's number,
			// not against the scheme itself.
			FilterBuilder filterBuilder = new FilterBuilder(
					EntityMetadataCache.getDataEntityType(warningObjectEntityNumber),
					ruleRow.getDeserializedFilterCondition());
			filterBuilder.buildFilter(false);
			String[] scripts = filterBuilder.buildFilterScript();
			String expression = scripts[0];
			String advExpression = "";
			if (StringUtils.isNotBlank(expression) && StringUtils.isNotBlank(advExpression)) {
				expression += (" and (" + advExpression + ")");
			} else if (StringUtils.isBlank(expression) && StringUtils.isNotBlank(advExpression)) {
				expression = advExpression;
			}
			// Rows are matched by position, so the i-th WarningRule must correspond to the i-th
			// row of the rule_entry collection.
			DynamicObject ruleRowObject = earlyWarning.getDynamicObjectCollection("rule_entry")
					.get(i);
			ruleRowObject.set("filter_condition_read_tag", scripts[1]);
			ruleRowObject.set("filter_condition_formula_tag", expression);
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
	}

	/**
	 * Replaces the scheme's schedule. It deletes the stored job and creates a new one that runs
	 * MonitorTask, with the scheme id passed as monitor_pk_value. It then deletes the stored plan
	 * and creates a new plan bound to the new job id. Both job and plan are named "WARNING_" plus
	 * the scheme's number or name, and both new ids are written back onto monitor_job and
	 * monitor_plan.
	 */
	private void addScheduledMonitor(WarnConfig warnConfig) {
		String jobId = warnConfig.getMonitorJob();
		// Removing the old job first means re-auditing or re-enabling leaves one job per scheme
		// rather than adding another.
		proxy.deleteJob(jobId);
		// create job
		JobInfo jobInfo = new JobInfo();
		jobInfo.setNumber("WARNING_" + warnConfig.getNumber());
		jobInfo.setName("WARNING_" + warnConfig.getName());
		jobInfo.setAppId(appId);
		jobInfo.setJobType(JobType.BIZ);
		jobInfo.setTaskClassname(MonitorTask.class.getName());
		jobInfo.setEnable(true);
		jobInfo.setRunByLang(Lang.zh_CN);
		// The job runs as the user who performed this operation.
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("monitor_pk_value", warnConfig.getId());
		jobInfo.setParams(parameterMap);
		jobId = proxy.createJob(jobInfo);
		// monitor_job holds a long, so the id returned by createJob must parse as a number.
		warnConfig.getDynamicObject().set("monitor_job", Long.valueOf(jobId));
		// create plan
		String planId = warnConfig.getMonitorPlan();
		// The old plan is removed before the new one is made, mirroring the job replacement above.
		proxy.deletePlan(planId);
		PlanInfo planInfo = new PlanInfo();
		planInfo.setJobId(jobId);
		planInfo.setNumber("WARNING_" + warnConfig.getNumber());
		planInfo.setName("WARNING_" + warnConfig.getName());
		Calendar start = Calendar.getInstance();
		start.setTime(warnConfig.getMonitorDateRangeStart());
		planInfo.setStartTime(start);
		Calendar end = Calendar.getInstance();
		// The end is moved to the midnight that starts the following day: an end of day D at 15:30
		// becomes 00:00 on D+1, so the plan covers the whole last day.
		end.setTime(new DateTime(warnConfig.getMonitorDateRangeEnd()).withMillisOfDay(0).plusDays(1).toDate());
		planInfo.setEndTime(end);
		// Repeat mode is NONE, and the run times are given by the cron expression stored in
		// monitor_cron.
		planInfo.setRepeatMode(RepeatModeEnum.NONE);
		planInfo.setCronExpression(warnConfig.getMonitorCron());
		planInfo.setEnable(true);
		planId = proxy.createPlan(planInfo);
		warnConfig.getDynamicObject().set("monitor_plan", planId);
	}

	/**
	 * 根据plan删除对应的任务和计划
	 */
	private void deletePlan(WarnConfig warnConfig) {
		String planId = warnConfig.getMonitorPlan();
		String jobId = warnConfig.getMonitorJob();
		// The job is deleted only together with a non-empty plan id; when no plan id is stored,
		// neither delete call is made.
		if (StringUtils.isNotEmpty(planId)) {
			proxy.deletePlan(planId);
			proxy.deleteJob(jobId);
		}
	}

}
