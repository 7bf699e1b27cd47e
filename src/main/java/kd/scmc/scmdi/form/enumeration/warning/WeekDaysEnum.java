/*
 * Lists the days of the week, each tied to a localized caption through a resource key. getName
 * loads the caption in the current language. MonitorSlotEnum.WEEK builds its combo from values()
 * in declaration order, Monday first, and uses each name as the stored value.
 */
package kd.scmc.scmdi.form.enumeration.warning;

import kd.bos.bundle.MultiLangEnumBridge;

public enum WeekDaysEnum {

    /**
     * 周一
     */
    MONDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_0", "周一")),

    /**
     * 周二
     */
    TUESDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_1", "周二")),

    /**
     * 周三
     */
    WEDNESDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_2", "周三")),

    /**
     * 周四
     */
    THURSDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_3", "周四")),

    /**
     * 周五
     */
    FRIDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_4", "周五")),

    /**
     * 周六
     */
    SATURDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_5", "周六")),

    /**
     * 周日
     */
    SUNDAY(new MultiLangEnumBridge("scmc-scmdi-form", "WeekDays_6", "周日")),

    ;

    private final MultiLangEnumBridge bridge;

    WeekDaysEnum(final MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getName() {
        // Loaded on each call, so the caption follows the language active at that moment.
        return this.bridge.loadKDString();
    }
}
