/*
 * Three constants pairing a localized display name with the group code A, B or C; unlike the
 * material enum they carry no control keys.
 */
package kd.scmc.scmdi.common.enumeration;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 供应商ABC分类: a group of the supplier ABC card.
 */
public enum AbcSupplierInfoEnum {

    A(new MultiLangEnumBridge("scmc-scmdi-form", "AbcSupplierInfoEnum_0", "A类供应商"), "A"),

    B(new MultiLangEnumBridge("scmc-scmdi-form", "AbcSupplierInfoEnum_1", "B类供应商"), "B"),

    C(new MultiLangEnumBridge("scmc-scmdi-form", "AbcSupplierInfoEnum_2", "C类供应商"), "C");

    /**
     * getName loads the text through this bridge on each call.
     */
    private final MultiLangEnumBridge nameBridge;

    private final String value;

    AbcSupplierInfoEnum(MultiLangEnumBridge nameBridge, String value) {
        this.nameBridge = nameBridge;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return nameBridge.loadKDString();
    }
}
