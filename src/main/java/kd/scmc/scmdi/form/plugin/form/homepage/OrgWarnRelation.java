/*
 * Collects the warnings raised for one organization, keeping one Warn per warning id in warnList
 * and a running occurrence total in warnTotalNumber. Both addWarn overloads update the list and
 * the total together.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class OrgWarnRelation {

    /**
     * 组织id
     */
    private String orgId;
    /**
     * 组织标识
     */
    private String orgNumber;
    /**
     * 组织名称
     */
    private String orgName;
    /**
     * 风险等级
     */
    private String warnLevel;

    /**
     * Running sum of occurrence counts across warnList, updated by both addWarn methods and by
     * setWarnList.
     */
    private int warnTotalNumber = 0;
    /**
     * 当前风险中预警项
     */
    private List<Warn> warnList = new ArrayList<>();

    public OrgWarnRelation(String orgId, String orgName,String orgNumber) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.orgNumber = orgNumber;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getWarnLevel() {
        return warnLevel;
    }

    public void setWarnLevel(String warnLevel) {
        this.warnLevel = warnLevel;
    }

    public List<Warn> getWarnList() {
        return warnList;
    }

    public void setWarnList(List<Warn> warnList) {
        this.warnList = warnList;
        // The list's counts are added to the current total, which is not reset first; for example,
        // a total of 2 plus a list with counts 1 and 3 gives 6.
        warnList.forEach(warn -> warnTotalNumber += warn.getWarnHappenNumber());
    }

    public int getWarnTotalNumber() {
        return warnTotalNumber;
    }

    public void addWarn(Warn warn){
        if(warn == null){
            return;
        }
        // The full incoming count is added even when it merges into an existing entry, so the
        // total stays equal to the sum of the entries.
        warnTotalNumber += warn.getWarnHappenNumber();
        Optional<Warn> find = warnList.stream().filter(warnObj -> warn.getWarnId().equals(warnObj.getWarnId())).findFirst();
        if(find.isPresent()){
            Warn findWarn = find.get();
            // Example: a stored A with 2 and an incoming A with 3 leave one A with 5, and the
            // total rises by 3.
            findWarn.setWarnHappenNumber(
                    findWarn.getWarnHappenNumber() + warn.getWarnHappenNumber()
            );
        }else {
            // The given object itself is stored, so later merges change its count.
            warnList.add(warn);
        }
    }

    public void addWarn(String warnId,String warnName){
        // Each call records exactly one occurrence: an existing id is incremented, otherwise a new
        // Warn starts at 1. warnName is used only for new entries.
        warnTotalNumber ++;
        Optional<Warn> warnObj = warnList.stream().filter(item -> warnId.equals(item.getWarnId())).findFirst();
        if(warnObj.isPresent()){
            warnObj.get().addHappenNumber();
        }else{
            Warn warn = new Warn(warnId,warnName);
            warnList.add(warn);
        }
    }
}
