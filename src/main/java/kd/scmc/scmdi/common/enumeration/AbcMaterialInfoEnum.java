/*
 * Three constants, A, B and C, each pairing a localized display name with a group code and the
 * keys of three card controls, all read through getters.
 */
package kd.scmc.scmdi.common.enumeration;

import kd.bos.bundle.MultiLangEnumBridge;

/**
 * 物料ABC分类: a group of the material ABC card, with the keys of its legend: the panel, the rate and the amount label.
 */
public enum AbcMaterialInfoEnum {

    A(new MultiLangEnumBridge("scmc-scmdi-form", "AbcMaterialInfoEnum_0", "A类物料"), "A", "a_flex", "a_rate", "a_amount"),

    B(new MultiLangEnumBridge("scmc-scmdi-form", "AbcMaterialInfoEnum_1", "B类物料"), "B", "b_flex", "b_rate", "b_amount"),

    C(new MultiLangEnumBridge("scmc-scmdi-form", "AbcMaterialInfoEnum_2", "C类物料"), "C", "c_flex", "c_rate", "c_amount");

    /**
     * getName loads the text through this bridge on each call rather than keeping a resolved
     * string.
     */
    private final MultiLangEnumBridge nameBridge;

    /**
     * The plain group code of the constant: A, B or C.
     */
    private final String value;

    /**
     * Each key differs per constant, as in a_flex, b_flex and c_flex, so each group has its own
     * control.
     */
    private final String fieldLabel;

    private final String rateLabel;

    private final String amountLabel;

    AbcMaterialInfoEnum(MultiLangEnumBridge nameBridge, String value, String fieldLabel, String rateLabel, String amountLabel) {
        this.nameBridge = nameBridge;
        this.value = value;
        this.fieldLabel = fieldLabel;
        this.rateLabel = rateLabel;
        this.amountLabel = amountLabel;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return nameBridge.loadKDString();
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getRateLabel() {
        return rateLabel;
    }

    public String getAmountLabel() {
        return amountLabel;
    }
}
