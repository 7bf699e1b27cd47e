// Stand-in for the host: a validator of an operation; messages it adds drop their records from the operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private final ValidateResult validateResult = new ValidateResult();
    private final List<Integer> failed = new ArrayList<>();

    public abstract void validate();

    /** The fields the validator reads; the stand-in loads whole records, so they are only collected. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    /** Hands the validator its records; called by the stand-in's operation pipeline. */
    public void initialize(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** Indexes of the records that got an error. */
    public List<Integer> getFailed() {
        return failed;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        validateResult.getAllErrorInfo().add(new OperateInfo(message, dataEntity.getBillPkId(), level));
        if (level != ErrorLevel.Warning) {
            failed.add(dataEntity.getDataEntityIndex());
        }
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }
}
