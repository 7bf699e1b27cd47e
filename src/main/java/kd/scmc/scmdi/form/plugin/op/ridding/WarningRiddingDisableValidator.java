/*
 * Refuses to disable a rule record when the platform's base-data reference check reports it as
 * referenced, and lists the numbers of the early-warning plans that point to it through
 * warning_ridding. Unreferenced records pass without any further query.
 */
package kd.scmc.scmdi.form.plugin.op.ridding;

import com.google.common.base.Joiner;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * @description: 若此预警降噪规则已被预警方案引用，则提示所有引用预警/控制方案编号，且不允许禁用；若未被引用，则允许禁用
 */
public class WarningRiddingDisableValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            boolean isReferenced = BaseDataRefrenceHelper.isRefrenced(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());

            if (!isReferenced) {
                // 未被引用
                continue;
            }

            // 被引用
            Object pkValue = dataEntity.getPkValue();

            QFilter qFilter = new QFilter("warning_ridding.id", "=", pkValue);

            // Only the number field is fetched; plans are matched on the id of their
            // warning_ridding reference.
            DynamicObjectCollection earlyWarningColl = QueryServiceHelper.query("scmdi_early_warning", "number", qFilter.toArray());

            // Collecting into a set drops duplicate numbers, and the order of the joined list is
            // not fixed.
            Set<String> numberSet = earlyWarningColl.stream().map(earlyWarning -> earlyWarning.getString("number")).collect(Collectors.toSet());

            // skipNulls leaves out plans with no number, so numbers A01 and A02 read A01,A02. If
            // the query finds no plan, the brackets stay empty, but the error is still raised
            // because the reference check alone decides it.
            String numberStr = Joiner.on(",").skipNulls().join(numberSet);

            String errorMessage = String.format(ResManager.loadKDString("已有预警方案【%s】引用了此降噪规则，不能禁用。",
                    "WarningRiddingDisableValidator_0", "scmc-scmdi-form", new Object[0]), numberStr);

            addMessage(extendedDataEntity, errorMessage, ErrorLevel.Error);
        }

    }
}
