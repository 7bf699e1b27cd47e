/*
 * Loads the schedule, rule and upgrade fields and adds a save validator that maps each entity to a
 * WarnConfig. The validator reports an error when two rules share a warning level, when upgrade is
 * enabled with no upgrade rules, or when exactly one of notify type and notify user is filled.
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.vo.bos.BosUser;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;

public class WarningSaveOpPlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The validator reads all of its inputs from these keys through DynamicDataMapper, so each
		// checked field must be listed here.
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
		e.getFieldKeys().add("rule_entry.warninglevel");
		// 升级配置
		e.getFieldKeys().add("upgrade_enabled");
		e.getFieldKeys().add("upgrade_entry.comparator");
		e.getFieldKeys().add("upgrade_notify_type");
		e.getFieldKeys().add("upgrade_notify_user");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// The three checks run independently, so one entity can collect all three error messages.
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				for (ExtendedDataEntity dataEntity : dataEntities) {
					WarnConfig warnConfig = DynamicDataMapper.convert(dataEntity.getDataEntity(), WarnConfig.class);
					if (warnConfig.hasDuplicatedLevel()) {
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString("同一预警级别，只能配置一条预警规则，请检查预警规则配置。",
										"WarningOpPlugin_0", "scmc-scmdi-form", new Object[0]));
					}

					Boolean upgradeEnabled = warnConfig.getUpgradeEnabled();
					if (upgradeEnabled && CommonUtils.isNullOrEmpty(warnConfig.getUpgradeEntry())) {
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString("请填写升级配置中的规则。",
										"WarningOpPlugin_1", "scmc-scmdi-form", new Object[0]));
					}

					List<String> upgradeNotifyType = warnConfig.getUpgradeNotifyType();
					List<BosUser> upgradeNotifyUser = warnConfig.getUpgradeNotifyUser();
					// This is an exclusive-or on emptiness: types filled with no users fails,
					// users with no types fails, and both empty or both filled passes.
					if ((CommonUtils.isNullOrEmpty(upgradeNotifyType) && !CommonUtils.isNullOrEmpty(upgradeNotifyUser))
							|| (!CommonUtils.isNullOrEmpty(upgradeNotifyType) && CommonUtils.isNullOrEmpty(upgradeNotifyUser))) {
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString("通知方式和接收人必须同时填写。", "WarningOpPlugin_2",
										"scmc-scmdi-form", new Object[0]));
					}
				}
			}
		});
	}
}
