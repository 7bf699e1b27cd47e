/*
 * Blocks the operation for any scheme that still has unprocessed warning results. The form to
 * search is read from each scheme's warning_result_persist number. The query looks for a record
 * whose warning_config is the scheme's primary key and whose processingstatus is the UNPROCESSED
 * code. preparePropertys makes sure the result-form reference and the id are loaded for this
 * check.
 */
package kd.scmc.scmdi.form.plugin.op.warning;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;

/**
 * 预警方案反审核校验器
 *
 */
public class WarningUniAuditValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// 反审核校验，如果当前预警方案中存在未处理的预警信息，不允许反审核
			String warningResultFormKey = dataEntity.getString("warning_result_persist.number");
			QFilter qFilter = new QFilter("warning_config", "=", dataEntity.getPkValue());
			qFilter.and("processingstatus", "=", ProcessStatusEnum.UNPROCESSED.getStatusCode());
			// exists only tests for at least one match and loads no rows.
			boolean exists = QueryServiceHelper.exists(warningResultFormKey, qFilter.toArray());
			if (exists) {

				String errMsg = String.format(ResManager.loadKDString(
						"当前方案存在未处理的预警信息，如果反审核可能会影响预警信息的降噪、升级、消除等功能。请处理后再操作。 ",
						"WarningUniAuditValidator_0", "scmc-scmdi-form", new Object[0]));
				this.addMessage(extendedDataEntity, errMsg, ErrorLevel.Error);
			}
		}
	}

	@Override
	public Set<String> preparePropertys() {
		// The base set is extended rather than replaced, so properties that other code requested
		// stay loaded.
		Set<String> fieldKey = super.preparePropertys();
		// 获取预警结果的服务名
		fieldKey.add("warning_result_persist");
		// 获取主键id
		fieldKey.add("id");
		return fieldKey;
	}
}
