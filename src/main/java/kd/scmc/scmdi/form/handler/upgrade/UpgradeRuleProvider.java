/*
 * Describes the fields offered in the upgrade-rule entry and the handler that checks each one.
 */
package kd.scmc.scmdi.form.handler.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.scmc.scmdi.business.judge.core.RuleEntryEditor;
import kd.scmc.scmdi.business.judge.core.RuleField;

/**
 * 升级规则来源
 */
public class UpgradeRuleProvider {

    /**
     * 升级规则条目配置
     */
    public static RuleEntryEditor getRuleEntryEditor() {
        // A new editor is built on every call, so callers may change it without affecting others.
        final RuleEntryEditor editor = new RuleEntryEditor();
        editor.setEntry("upgrade_entry");
        final List<RuleField> fieldList = new ArrayList<>();
        // Binds the duplicate-count field to DuplicatedCountHandler, which reads "ridding_count"
        // from the rule values.
        fieldList.add(new RuleField("duplicated_count", ResManager.loadKDString("降噪次数", "WarningConfigPlugin_COUNT", "scmc-scmdi-form"),
                "scmdi_upgrade_count_input", DuplicatedCountHandler.class));
        // Binds the warning-duration field to DurationHandler, which reads "duration" and
        // "time_unit" from the rule values.
        fieldList.add(new RuleField("warning_duration", ResManager.loadKDString("预警出现时长", "WarningConfigPlugin_DURATION", "scmc-scmdi-form"),
                "scmdi_upgrade_duration", DurationHandler.class));
        editor.setFieldList(fieldList);
        return editor;
    }

}
