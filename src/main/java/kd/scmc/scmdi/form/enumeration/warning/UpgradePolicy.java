/*
 * Works out the warning level an alert should be raised to under each upgrade policy. The public
 * getNextLevel reads the allowed levels from the "warninglevel" combo of the result template
 * entity, parses them as integers and sorts them ascending. It then passes them to the policy's
 * own rule. A null result means there is no higher level to upgrade to.
 */
package kd.scmc.scmdi.form.enumeration.warning;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.scmdi.form.vo.warning.WarnConfig;

/**
 * 升级策略
 */
public enum UpgradePolicy {

    /**
     * 按级别
     */
    STEP("STEP") {
        @Override
        public Integer getNextLevel(final Integer currentLevel, final List<Integer> levelList, final WarnConfig warnConfig) {
            // Returns the lowest level above the current one, e.g. levels [1,2,3] and current 2
            // give 3, and current 3 gives null.
            return levelList.stream().filter(l -> l > currentLevel).findFirst().orElse(null);
        }
    },

    /**
     * 指定级别
     */
    SPECIFIED("SPECIFIED") {
        @Override
        public Integer getNextLevel(final Integer currentLevel, final List<Integer> levelList, final WarnConfig warnConfig) {
            // Uses the configured level as given, without checking it against the combo's levels;
            // if it is not above the current level (e.g. specified 2, current 2), null is
            // returned.
            final Integer nextLevel = Integer.valueOf(warnConfig.getSpecifiedWarningLevel());
            if (nextLevel <= currentLevel) {
                return null;
            }
            return nextLevel;
        }
    },;

    final String value;

    UpgradePolicy(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    protected abstract Integer getNextLevel(final Integer currentLevel, List<Integer> levelList, WarnConfig warnConfig);

    public Integer getNextLevel(final Integer currentLevel, final WarnConfig warnConfig) {
        final MainEntityType type = MetadataServiceHelper.getDataEntityType("scmdi_warnresult_template");
        final ComboProp combo = (ComboProp) type.getAllFields().get("warninglevel");
        final List<ValueMapItem> comboItems = combo.getComboItems();
        // Each combo value must parse as an integer, otherwise Integer.valueOf throws; sorting
        // matters because STEP takes the first larger element.
        final List<Integer> levelList = comboItems.stream().map(ValueMapItem::getValue).map(Integer::valueOf).sorted().collect(Collectors.toList());
        return getNextLevel(currentLevel, levelList, warnConfig);
    }
}
