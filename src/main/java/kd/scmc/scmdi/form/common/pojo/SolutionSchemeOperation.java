/*
 * Holds one operation button offered on the solution settings form after moving to the next step:
 * its button key, the object it acts on and the specific operation, all plain strings.
 */
package kd.scmc.scmdi.form.common.pojo;

/**
 * @description 方案设置表单点击下一步后可操作的按钮
 */
public class SolutionSchemeOperation {
    String buttonKey;

    String operationObject;

    String specificOperation;

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getOperationObject() {
        return operationObject;
    }

    public void setOperationObject(String operationObject) {
        this.operationObject = operationObject;
    }

    public String getSpecificOperation() {
        return specificOperation;
    }

    public void setSpecificOperation(String specificOperation) {
        this.specificOperation = specificOperation;
    }

    /**
     * The third argument, named operationType, is stored as specificOperation; the no-argument
     * form leaves all three null.
     */
    public SolutionSchemeOperation(String buttonKey, String operationObject, String operationType) {
        this.buttonKey = buttonKey;
        this.operationObject = operationObject;
        this.specificOperation = operationType;
    }

    public SolutionSchemeOperation() {
    }
}
