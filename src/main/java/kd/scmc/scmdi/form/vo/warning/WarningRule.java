/*
 * Holds one warning rule's settings as plain state: the warning level, a filter condition, and who
 * gets notified, how, and with what title and content. Several texts come in pairs of a deprecated
 * plain field and a newer "Tag" field, and every accessor just reads or writes its own field. The
 * only logic is getDeserializedFilterCondition, which turns the stored filter JSON back into a
 * FilterCondition object and reads only the Tag copy.
 */
package kd.scmc.scmdi.form.vo.warning;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicField;
import kd.scmc.scmdi.common.vo.bos.BosUser;

import org.apache.commons.lang3.StringUtils;

public class WarningRule {

    /**
     * Only this field carries the mapping annotation, tying it to the key "warninglevel"; no other
     * field in the class has a mapping key.
     */
    @DynamicField("warninglevel")
    private String warningLevel;

    /**
     * 筛选条件
     */
    @Deprecated
    private String filterConditionJson;
    /**
     * Newer counterpart of filterConditionJson, and the one getDeserializedFilterCondition parses,
     * so a value set only through setFilterConditionJson is never turned into a FilterCondition.
     */
    private String filterConditionJsonTag;

    /**
     * 筛选条件可读化
     */
    @Deprecated
    private String filterConditionRead;
    @Deprecated
    private String filterConditionFormula;
    /**
     * Newer counterpart of the deprecated filterConditionRead; the class never fills one field
     * from the other, so callers that write only one leave the other null.
     */
    private String filterConditionReadTag;
    /**
     * Newer counterpart of the deprecated filterConditionFormula; like the other pairs, the two
     * fields are stored and read independently.
     */
    private String filterConditionFormulaTag;

    /**
     * 提醒方式
     */
    private List<String> monitorNotifyTypes;

    /**
     * 提醒人员
     */
    private List<BosUser> monitorNotifyUsers;

    /**
     * 提醒标题
     */
    private String monitorNotifyTitle;


    /**
     * 提醒内容
     */
    private String monitorNotifyContent;

    /**
     * Among the notification texts only the content has a Tag variant; the title has none.
     */
    private String monitorNotifyContentTag;


    public String getMonitorNotifyContentTag() {
        return monitorNotifyContentTag;
    }

    public void setMonitorNotifyContentTag(String monitorNotifyContentTag) {
        this.monitorNotifyContentTag = monitorNotifyContentTag;
    }


    /**
     * Returns null when the tag is null or "" (StringUtils.isEmpty is true for both), so callers
     * must check for null; a blank string such as " " is not empty and goes to the JSON parser.
     * Parsing runs again on every call, since nothing is cached.
     */
    public FilterCondition getDeserializedFilterCondition() {
        return StringUtils.isEmpty(this.filterConditionJsonTag) ? null : SerializationUtils.fromJsonString(this.filterConditionJsonTag, FilterCondition.class);
    }


    @Deprecated
    public String getFilterConditionRead() {
        return filterConditionRead;
    }

    @Deprecated
    public void setFilterConditionRead(String filterConditionRead) {
        this.filterConditionRead = filterConditionRead;
    }

    @Deprecated
    public String getFilterConditionFormula() {
        return filterConditionFormula;
    }

    @Deprecated
    public void setFilterConditionFormula(String filterConditionFormula) {
        this.filterConditionFormula = filterConditionFormula;
    }

    public String getFilterConditionReadTag() {
        return filterConditionReadTag;
    }

    public void setFilterConditionReadTag(String filterConditionReadTag) {
        this.filterConditionReadTag = filterConditionReadTag;
    }

    public String getFilterConditionFormulaTag() {
        return filterConditionFormulaTag;
    }

    public void setFilterConditionFormulaTag(String filterConditionFormulaTag) {
        this.filterConditionFormulaTag = filterConditionFormulaTag;
    }

    public String getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(String warningLevel) {
        this.warningLevel = warningLevel;
    }

    public String getFilterConditionJsonTag() {
        return filterConditionJsonTag;
    }

    public void setFilterConditionJsonTag(String filterConditionJsonTag) {
        this.filterConditionJsonTag = filterConditionJsonTag;
    }

    @Deprecated
    public String getFilterConditionJson() {
        return filterConditionJson;
    }

    @Deprecated
    public void setFilterConditionJson(String filterConditionJson) {
        this.filterConditionJson = filterConditionJson;
    }

    public List<BosUser> getMonitorNotifyUsers() {
        return monitorNotifyUsers;
    }

    public void setMonitorNotifyUsers(List<BosUser> monitorNotifyUsers) {
        this.monitorNotifyUsers = monitorNotifyUsers;
    }

    public List<String> getMonitorNotifyTypes() {
        return monitorNotifyTypes;
    }

    public void setMonitorNotifyTypes(List<String> monitorNotifyTypes) {
        this.monitorNotifyTypes = monitorNotifyTypes;
    }

    public String getMonitorNotifyTitle() {
        return monitorNotifyTitle;
    }

    public void setMonitorNotifyTitle(String monitorNotifyTitle) {
        this.monitorNotifyTitle = monitorNotifyTitle;
    }

    public String getMonitorNotifyContent() {
        return monitorNotifyContent;
    }

    public void setMonitorNotifyContent(String monitorNotifyContent) {
        this.monitorNotifyContent = monitorNotifyContent;
    }
}
