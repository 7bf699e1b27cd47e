/*
 * Rejects each entity whose processingstatus differs from the UNPROCESSED code, so only
 * unprocessed records get past it. The error message names the record's current status, using the
 * text that ProcessStatusEnum gives for the stored code.
 */
package kd.scmc.scmdi.form.plugin.op.solution.validator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;

/**
 * @Title: SolutionProcessValidator
 * @Description: 预警方案校验，是否已处理
 */
public class SolutionProcessValidator extends AbstractValidator {

	@Override
	public void validate() {
		Arrays.stream(getDataEntities()).forEach(dataEntity -> {
			DynamicObject data = dataEntity.getDataEntity();
			String processingStatus = data.getString("processingstatus");
			// Any code other than UNPROCESSED fails, including a blank one.
			if (!ProcessStatusEnum.UNPROCESSED.getStatusCode().equals(processingStatus)) {
				// The loaded template takes the status text as its single %1$s argument, giving
				// "data is already <status>".
				String msg = String.format(ResManager.loadKDString("数据已为%1$s。",
						"SolutionReProcessValidator_0", "scmc-scmdi-form", new Object[0]),
                        ProcessStatusEnum.getStatusEnumByCode(processingStatus).getStatusText());
				this.addMessage(dataEntity, msg, ErrorLevel.Error);
			}
		});
	}
}
