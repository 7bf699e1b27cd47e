/*
 * One warning result mapped from a platform record. It holds who processed it and when, its level,
 * title and content, the scheme and object it belongs to, its process and upgrade status, how it
 * was produced, and fingerprint data for spotting repeats. The record in dynamicObject supplies
 * the entity type that getOrientWarningResult uses to follow an upgraded result back to the result
 * it came from. checkFingerPrint compares a given fingerprint with the stored tag.
 */
package kd.scmc.scmdi.form.vo.warning;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.scmdi.common.utils.mapper.DynamicDataMapper;
import kd.scmc.scmdi.common.utils.mapper.annotation.DynamicOrientValue;
import kd.scmc.scmdi.common.vo.bos.BosEntity;
import kd.scmc.scmdi.common.vo.bos.BosUser;
import kd.scmc.scmdi.form.enumeration.solution.ProcessStatusEnum;
import kd.scmc.scmdi.form.enumeration.warning.ExecType;
import kd.scmc.scmdi.form.enumeration.warning.UpgradeStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName : WarningResult
 */
public class WarningResult {

    private Long id;
    private BosUser processor;
    private Date processingtime;
    private String billno;
    private String warninglevel;
    private String warningTitle;
    private String warningContent;
    private WarnConfig warningConfig;
    private BosEntity warningObject;
    private List<BosUser> notifiedUsers;
    private WarningRecord warningRecord;
    /**
     * UpgradeTask picks only results whose stored processing status is UNPROCESSED and whose
     * upgrade status is N.
     */
    private ProcessStatusEnum processingstatus;
    private UpgradeStatus upgradeStatus;
    /**
     * UPGRADE marks a result produced by upgrading another result; getOrientWarningResult follows
     * orientResultIdentity only for this value.
     */
    private ExecType execType;
    /**
     * For an upgraded result, the id of the result it came from, looked up in the same entity as
     * this record.
     */
    private Long orientResultIdentity;
    private String filterConditionRead;
    private String filterConditionReadTag;
    /**
     * Of the three fingerprint fields, only fingerprintTag takes part in checkFingerPrint.
     */
    private String fingerprintHash;
    private String fingerprint;
    private String fingerprintTag;
    /**
     * Boxed, so a value that was never mapped stays null rather than 0.
     */
    private Integer duplicatedCount;
    private Date createtime;
    /**
     * Must be set before getOrientWarningResult is called on an UPGRADE result, because its type
     * name picks the entity to load from.
     */
    @DynamicOrientValue
    private DynamicObject dynamicObject;


    /**
     * Compares against fingerprintTag only, not fingerprint or fingerprintHash. A null or empty
     * tag gives false whatever is passed. Otherwise it is an exact, case-sensitive match: tag
     * "abc" with "abc" gives true, and with "ABC" or null gives false.
     */
    public boolean checkFingerPrint(final String fingerPrint) {
        String fingerprint_tag = getFingerprintTag();
        if (StringUtils.isEmpty(fingerprint_tag)) {
            return false;
        }
        return fingerprint_tag.equals(fingerPrint);
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }


    /**
     * 查询定向预警数据，升级产生的结果沿定向标识追溯到原始结果
     */
    public WarningResult getOrientWarningResult() {
        // Follows the chain one record per call. If C was upgraded from B and B from A, calling on
        // C loads B, then B loads A, and A is returned because it is not an UPGRADE result. The
        // chain ends only at a record whose type is not UPGRADE, and each step costs one load. A
        // result that is not UPGRADE returns itself without loading anything.
        if (getExecType() == ExecType.UPGRADE) {
            DynamicObject orient = BusinessDataServiceHelper.loadSingle(getOrientResultIdentity(),
                    dynamicObject.getDynamicObjectType().getName());
            return DynamicDataMapper.convert(orient, WarningResult.class)
                    .getOrientWarningResult();
        }
        return this;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BosUser getProcessor() {
        return processor;
    }

    public void setProcessor(BosUser processor) {
        this.processor = processor;
    }

    public Date getProcessingtime() {
        return processingtime;
    }

    public void setProcessingtime(Date processingtime) {
        this.processingtime = processingtime;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getWarninglevel() {
        return warninglevel;
    }

    public void setWarninglevel(String warninglevel) {
        this.warninglevel = warninglevel;
    }

    public String getWarningTitle() {
        return warningTitle;
    }

    public void setWarningTitle(String warningTitle) {
        this.warningTitle = warningTitle;
    }

    public String getWarningContent() {
        return warningContent;
    }

    public void setWarningContent(String warningContent) {
        this.warningContent = warningContent;
    }

    public WarnConfig getWarningConfig() {
        return warningConfig;
    }

    public void setWarningConfig(WarnConfig warningConfig) {
        this.warningConfig = warningConfig;
    }

    public BosEntity getWarningObject() {
        return warningObject;
    }

    public void setWarningObject(BosEntity warningObject) {
        this.warningObject = warningObject;
    }

    public List<BosUser> getNotifiedUsers() {
        return notifiedUsers;
    }

    public void setNotifiedUsers(List<BosUser> notifiedUsers) {
        this.notifiedUsers = notifiedUsers;
    }

    public WarningRecord getWarningRecord() {
        return warningRecord;
    }

    public void setWarningRecord(WarningRecord warningRecord) {
        this.warningRecord = warningRecord;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public ExecType getExecType() {
        return execType;
    }

    public void setExecType(ExecType execType) {
        this.execType = execType;
    }

    public Long getOrientResultIdentity() {
        return orientResultIdentity;
    }

    public void setOrientResultIdentity(Long orientResultIdentity) {
        this.orientResultIdentity = orientResultIdentity;
    }

    public String getFilterConditionRead() {
        return filterConditionRead;
    }

    public void setFilterConditionRead(String filterConditionRead) {
        this.filterConditionRead = filterConditionRead;
    }

    public String getFilterConditionReadTag() {
        return filterConditionReadTag;
    }

    public void setFilterConditionReadTag(String filterConditionReadTag) {
        this.filterConditionReadTag = filterConditionReadTag;
    }

    public String getFingerprintHash() {
        return fingerprintHash;
    }

    public void setFingerprintHash(String fingerprintHash) {
        this.fingerprintHash = fingerprintHash;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getFingerprintTag() {
        return fingerprintTag;
    }

    public void setFingerprintTag(String fingerprintTag) {
        this.fingerprintTag = fingerprintTag;
    }

    public Integer getDuplicatedCount() {
        return duplicatedCount;
    }

    public void setDuplicatedCount(Integer duplicatedCount) {
        this.duplicatedCount = duplicatedCount;
    }

    public ProcessStatusEnum getProcessingstatus() {
        return processingstatus;
    }

    public void setProcessingstatus(ProcessStatusEnum processingstatus) {
        this.processingstatus = processingstatus;
    }
}
