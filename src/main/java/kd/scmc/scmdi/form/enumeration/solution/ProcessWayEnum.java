/*
 * Lists the ways a result can be handled: none, automatic clearing and manual handling. Each has a
 * localized label and a string value from "0" to "2".
 */
package kd.scmc.scmdi.form.enumeration.solution;

import kd.bos.bundle.MultiLangEnumBridge;

public enum ProcessWayEnum {

    NOT_HAVE(new MultiLangEnumBridge("scmc-scmdi-form","ProcessWayEnum_0","无"),"0"),

    AUTO_CANCEL(new MultiLangEnumBridge("scmc-scmdi-form","ProcessWayEnum_1","自动消除"),"1"),

    MAN_HANDLER(new MultiLangEnumBridge("scmc-scmdi-form","ProcessWayEnum_2","人工处理"),"2")
    ;

    private final MultiLangEnumBridge processWayBridge;

    /**
     * The stored code; getValue is its only accessor, and no reverse lookup by value is defined
     * here.
     */
    private final String value;

    ProcessWayEnum(MultiLangEnumBridge processWayBridge,String value){
        this.processWayBridge = processWayBridge;
        this.value = value;
    }

    public MultiLangEnumBridge getProcessStatusBridge(){
        return processWayBridge;
    }

    public String getStatusText(){
        return processWayBridge.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
