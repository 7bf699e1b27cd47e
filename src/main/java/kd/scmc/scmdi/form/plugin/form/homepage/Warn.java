/*
 * Holds one warning item's id, its name and how many times it occurred. The count is incremented
 * in place when OrgWarnRelation merges repeats of the same id.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

public class Warn {
    /**
     * 风险预警id
     */
    private String warnId;
    /**
     * 风险预警项名称
     */
    private String warnName;
    /**
     * 风险发生次数
     */
    private int warnHappenNumber;

    public Warn(String warnId, String warnName) {
        this.warnId = warnId;
        this.warnName = warnName;
        // A warning created from an id and a name counts as one occurrence.
        this.warnHappenNumber = 1;
    }

    public Warn(String warnId, String warnName, int warnHappenNumber) {
        this.warnId = warnId;
        this.warnName = warnName;
        this.warnHappenNumber = warnHappenNumber;
    }

    public String getWarnId() {
        return warnId;
    }

    public void setWarnId(String warnId) {
        this.warnId = warnId;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public int getWarnHappenNumber() {
        return warnHappenNumber;
    }

    public void setWarnHappenNumber(int warnHappenNumber) {
        this.warnHappenNumber = warnHappenNumber;
    }

    public void addHappenNumber(){
        // Adds one occurrence when the same warning id is reported again.
        warnHappenNumber ++;
    }
}
