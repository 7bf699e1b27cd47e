/*
 * Turns a stored action code, "new" or "query", into a form parameter for a given document key,
 * ready to open. Each constant holds a supplier that builds a fresh parameter.
 * getShowFormParameter opens it as a new tab pointed at the document, and getOperationName gives
 * the localized action label for a code.
 */
package kd.scmc.scmdi.form.enumeration.solution;

import java.util.Arrays;
import java.util.function.Supplier;

import kd.bos.bill.BillShowParameter;
import kd.bos.bundle.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * @description:处理动作
 **/
public enum SpecificOperationEnum {

    /**
     * Builds a fresh BillShowParameter on each call, so settings made for one opening never carry
     * over to the next.
     */
    NEW(new MultiLangEnumBridge("scmc-scmdi-form","SpecificOperationEnum_0","新增"),
            "new",BillShowParameter::new),

    PROCESSED(new MultiLangEnumBridge("scmc-scmdi-form","SpecificOperationEnum_1","查询"),
            "query",() -> {
         // getShowFormParameter replaces the "bos_list" bill form id set here with the caller's
         // billKey.
         ListShowParameter listShowParameter = new ListShowParameter();
         listShowParameter.setBillFormId("bos_list");
         return listShowParameter;
        })
    ;

    private final MultiLangEnumBridge operaNameBridge;

    private final String code;

    private final Supplier<FormShowParameter> showParameterSupplier;

    SpecificOperationEnum(MultiLangEnumBridge operaNameBridge,String code,Supplier<FormShowParameter> showParameterSupplier){
        this.operaNameBridge = operaNameBridge;
        this.code = code;
        this.showParameterSupplier = showParameterSupplier;
    }

    public MultiLangEnumBridge getOperaNameBridge(){
        return operaNameBridge;
    }

    public String getOperationName(){
        return operaNameBridge.loadKDString();
    }

    public static FormShowParameter getShowFormParameter(String code,String billKey){
        // Throws NullPointerException for a null code and NoSuchElementException for any code
        // other than "new" or "query".
        FormShowParameter showParameter = Arrays.stream(values()).filter(operation -> code.equals(operation.getCode())).findAny().get().showParameterSupplier.get();
        // 指定显示在新的标签页中
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        // Targets the "_submaintab_" container, so the new tab opens inside it.
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        // A list opening is pointed at the document through its bill form id, and a bill opening
        // through its form id. For example, ("query", "im_purinbill") yields a list of that
        // document.
        if (showParameter instanceof ListShowParameter){
            ((ListShowParameter)showParameter).setBillFormId(billKey);
        } else if (showParameter instanceof BillShowParameter){
            showParameter.setFormId(billKey);
        }

        return showParameter;
    }

    public String getCode() {
        return code;
    }

    public static String getOperationName(String code){
        // Uses operation.getCode().equals(code), so a null code matches nothing; both a null and
        // an unknown code end in NoSuchElementException from get().
        return Arrays.stream(values()).filter(operation -> operation.getCode().equals(code)).findAny().get().getOperationName();
    }
}
