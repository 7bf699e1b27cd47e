/*
 * Warning-scheme configuration filled from a platform record by DynamicDataMapper, as UpgradeTask
 * does. It carries identity and status, the monitored entity and the entity where results are
 * stored, and the monitoring schedule. It also holds the warning rules with their levels, the
 * upgrade settings with their notify targets, and the switches for ridding and auto cancel.
 * Besides accessors, it offers a null-safe upgrade flag, a duplicate-level check and the rules
 * sorted by level.
 */
package kd.scmc.scmdi.form.vo.warning;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.common.utils.CommonUtils;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicField;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicOrientValue;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.BosUser;
import kd.scmc.scmdi.common.vo.bos.StatusEnum;
import kd.scmc.scmdi.common.vo.bos.UseStatusEnum;
import kd.scmc.scmdi.form.enumeration.warning.MonitorSlotEnum;
import kd.scmc.scmdi.form.enumeration.warning.UpgradePolicy;
import kd.scmc.scmdi.form.vo.ridding.WarningRidding;

/**
 * @ClassName : WarnConfig
 */
public class WarnConfig {

    private Long id;
    private String name;
    private String number;
    private UseStatusEnum enable;
    private StatusEnum status;
    private String description;
    private BosEntity warningObject;
    /**
     * Its number names the entity that stores this scheme's warning results; UpgradeTask queries
     * results from there.
     */
    private BosEntity warningResultPersist;
    @DynamicField("monitor_date_range_start")
    private Date monitorDateRangeStart;
    @DynamicField("monitor_date_range_end")
    private Date monitorDateRangeEnd;
    @DynamicField("monitor_time")
    private Integer monitorTime;
    @DynamicField("monitor_slot")
    private MonitorSlotEnum monitorSlot;
    private List<String> monitorDay;
    private String monitorCron;
    private String monitorDescription;
    @DynamicOrientValue
    private DynamicObject dynamicObject;
    private String monitorJob;
    private String monitorPlan;
    private Boolean sysPreset;
    /**
     * Each rule carries a warning level; hasDuplicatedLevel and getSortedRuleEntry both work on
     * these levels.
     */
    private List<WarningRule> ruleEntry;
    /**
     * Boxed and possibly null; read it through getUpgradeEnabled, which turns null into false.
     */
    private Boolean upgradeEnabled;
    private List<WarningUpgradeRule> upgradeEntry;
    private UpgradePolicy upgradePolicy;
    private String specifiedWarningLevel;
    private List<String> upgradeNotifyType;
    private List<BosUser> upgradeNotifyUser;
    /**
     * enableWarningRidding and enableAutoCancel are boxed without the null mapping that
     * getUpgradeEnabled applies, so their getters can return null.
     */
    private Boolean enableWarningRidding;
    private WarningRidding warningRidding;
    private Boolean enableAutoCancel;

    public Boolean getEnableAutoCancel() {
        return enableAutoCancel;
    }

    public void setEnableAutoCancel(Boolean enableAutoCancel) {
        this.enableAutoCancel = enableAutoCancel;
    }

    public Boolean getEnableWarningRidding() {
        return enableWarningRidding;
    }

    public void setEnableWarningRidding(Boolean enableWarningRidding) {
        this.enableWarningRidding = enableWarningRidding;
    }

    public WarningRidding getWarningRidding() {
        return warningRidding;
    }

    public void setWarningRidding(WarningRidding warningRidding) {
        this.warningRidding = warningRidding;
    }

    public UpgradePolicy getUpgradePolicy() {
        return upgradePolicy;
    }

    public void setUpgradePolicy(UpgradePolicy upgradePolicy) {
        this.upgradePolicy = upgradePolicy;
    }

    public String getSpecifiedWarningLevel() {
        return specifiedWarningLevel;
    }

    public void setSpecifiedWarningLevel(String specifiedWarningLevel) {
        this.specifiedWarningLevel = specifiedWarningLevel;
    }

    public List<String> getUpgradeNotifyType() {
        return upgradeNotifyType;
    }

    public void setUpgradeNotifyType(List<String> upgradeNotifyType) {
        this.upgradeNotifyType = upgradeNotifyType;
    }

    public List<BosUser> getUpgradeNotifyUser() {
        return upgradeNotifyUser;
    }

    public void setUpgradeNotifyUser(List<BosUser> upgradeNotifyUser) {
        this.upgradeNotifyUser = upgradeNotifyUser;
    }

    public List<WarningUpgradeRule> getUpgradeEntry() {
        return upgradeEntry;
    }

    public void setUpgradeEntry(List<WarningUpgradeRule> upgradeEntry) {
        this.upgradeEntry = upgradeEntry;
    }

    /**
     * Null means off, so callers can test the result directly without a null check.
     */
    public Boolean getUpgradeEnabled() {
        return upgradeEnabled != null && upgradeEnabled;
    }

    public void setUpgradeEnabled(Boolean upgradeEnabled) {
        this.upgradeEnabled = upgradeEnabled;
    }

    /**
     * True only when the list is non-empty and two or more rules share a level. Example: levels 1,
     * 2, 2 give 2 distinct values against 3 rules, so the result is true. A null or empty list
     * gives false. Null levels count together as one distinct value.
     */
    public boolean hasDuplicatedLevel() {
        return !CommonUtils.isNullOrEmpty(ruleEntry) &&
                ruleEntry.stream().map(WarningRule::getWarningLevel).distinct().count() != ruleEntry.size();
    }

    /**
     * Returns the stored list itself, so changes made by callers change this config.
     */
    public List<WarningRule> getRuleEntry() {
        return ruleEntry;
    }

    /**
     * Orders the rules by level from highest to lowest, using the level type's natural order. The
     * result is a new list, so ruleEntry keeps its own order. ruleEntry must not be null and no
     * level may be null, or the stream or the comparator throws NullPointerException.
     */
    public List<WarningRule> getSortedRuleEntry() {
        return ruleEntry.stream().sorted(Comparator.comparing(WarningRule::getWarningLevel).reversed()).collect(Collectors.toList());
    }

    public void setRuleEntry(List<WarningRule> ruleEntry) {
        this.ruleEntry = ruleEntry;
    }

    public Boolean getSysPreset() {
        return sysPreset;
    }

    public void setSysPreset(Boolean sysPreset) {
        this.sysPreset = sysPreset;
    }

    public BosEntity getWarningResultPersist() {
        return warningResultPersist;
    }

    public void setWarningResultPersist(BosEntity warningResultPersist) {
        this.warningResultPersist = warningResultPersist;
    }

    public String getMonitorJob() {
        return monitorJob;
    }

    public void setMonitorJob(String monitorJob) {
        this.monitorJob = monitorJob;
    }

    public String getMonitorPlan() {
        return monitorPlan;
    }

    public void setMonitorPlan(String monitorPlan) {
        this.monitorPlan = monitorPlan;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public String getMonitorDescription() {
        return monitorDescription;
    }

    public void setMonitorDescription(String monitorDescription) {
        this.monitorDescription = monitorDescription;
    }

    public String getMonitorCron() {
        return monitorCron;
    }

    public void setMonitorCron(String monitorCron) {
        this.monitorCron = monitorCron;
    }

    public List<String> getMonitorDay() {
        return monitorDay;
    }

    public void setMonitorDay(List<String> monitorDay) {
        this.monitorDay = monitorDay;
    }

    public MonitorSlotEnum getMonitorSlot() {
        return monitorSlot;
    }

    public void setMonitorSlot(MonitorSlotEnum monitorSlot) {
        this.monitorSlot = monitorSlot;
    }

    public Integer getMonitorTime() {
        return monitorTime;
    }

    public void setMonitorTime(Integer monitorTime) {
        this.monitorTime = monitorTime;
    }

    public Date getMonitorDateRangeEnd() {
        return monitorDateRangeEnd;
    }

    public void setMonitorDateRangeEnd(Date monitorDateRangeEnd) {
        this.monitorDateRangeEnd = monitorDateRangeEnd;
    }

    public Date getMonitorDateRangeStart() {
        return monitorDateRangeStart;
    }

    public void setMonitorDateRangeStart(Date monitorDateRangeStart) {
        this.monitorDateRangeStart = monitorDateRangeStart;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UseStatusEnum getEnable() {
        return enable;
    }

    public void setEnable(UseStatusEnum enable) {
        this.enable = enable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BosEntity getWarningObject() {
        return warningObject;
    }

    public void setWarningObject(BosEntity warningObject) {
        this.warningObject = warningObject;
    }

    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }
}
