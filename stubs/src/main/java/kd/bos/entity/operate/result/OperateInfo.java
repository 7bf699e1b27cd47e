// Stand-in for the host: one message of an operation, for a record.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateInfo implements IOperateInfo {

    private final String message;
    private final Object pkValue;

    public OperateInfo(String message, Object pkValue, ErrorLevel level) {
        this.message = message;
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }
}
