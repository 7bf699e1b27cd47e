/*
 * Defines the two processing states, unprocessed and processed. Each carries a localized label, a
 * stored status code ("0" or "1") and a label style built by LabelStyleUtils from its colors.
 * getStatusEnumByCode turns a stored code back into its constant.
 */
package kd.scmc.scmdi.form.enumeration.solution;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.bundle.MultiLangEnumBridge;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicEnumValue;
import kd.scmc.scmdi.form.common.utils.LabelStyleUtils;

public enum ProcessStatusEnum {

    /**
     * Both colors passed are the same, so foreground and border match: orange for "0" and green
     * for "1".
     */
    UNPROCESSED(new MultiLangEnumBridge("scmc-scmdi-form","processStatusEnum_0","未处理"),"0",() -> getCustomProperties("#ED812B", "#ED812B")),
    PROCESSED(new MultiLangEnumBridge("scmc-scmdi-form","processStatusEnum_1","已处理"),"1",() -> getCustomProperties("#26B175", "#26B175")),
    ;

    private final MultiLangEnumBridge processStatusBridge;

    @DynamicEnumValue
    private final String statusCode;

    /**
     * A supplier rather than a map, so LabelStyleUtils builds the style on each getCustomMap call
     * and the constant holds no map.
     */
    private final Supplier<Map<String,Object>> supplierCustomMap;

    private final static Map<String,Object> getCustomProperties(String foreGroundColor,String borderColor){
        return LabelStyleUtils.getLabelStyle(foreGroundColor,borderColor);
    }

    ProcessStatusEnum(MultiLangEnumBridge processStatusBridge,String statusCode,Supplier<Map<String,Object>> supplierCustomMap){
        this.processStatusBridge = processStatusBridge;
        this.statusCode = statusCode;
        this.supplierCustomMap = supplierCustomMap;
    }

    public MultiLangEnumBridge getProcessStatusBridge(){
        return processStatusBridge;
    }

    /**
     * Matches with code.equals, so a null code throws NullPointerException, and any code other
     * than "0" or "1" makes get() throw NoSuchElementException.
     */
    public static ProcessStatusEnum getStatusEnumByCode(String code){
        return Arrays.stream(values()).filter(status -> code.equals(status.getStatusCode())).findFirst().get();
    }

    public String getStatusText(){
        return processStatusBridge.loadKDString();
    }

   public String getStatusCode(){
        return statusCode;
   }

    public Map<String, Object> getCustomMap() {
        return supplierCustomMap.get();
    }



}
