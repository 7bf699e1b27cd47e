/*
 * Refuses to save groups flagged sys_preset. It checks each entity in the save and throws a
 * business exception with a localized message at the first preset group, so validation stops there
 * and later entities are not checked.
 */
package kd.scmc.scmdi.form.plugin.op.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * @description 预警分组保存校验器
 */
public class CommonGroupSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject entityObj = dataEntity.getDataEntity();
            Boolean sysPreset = entityObj.getBoolean("sys_preset");
            if (sysPreset) {
                String errMsg = String.format(ResManager.loadKDString("系统预置的分组不可修改。", "WarningGroupSaveValidator_0", "scmc-scmdi-form"));
                throw new KDBizException(errMsg);
            }
        }
    }
}
