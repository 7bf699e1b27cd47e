package kd.scmc.scmdi.form.enumeration.warning;

/**
 * 升级状态
 */
public enum UpgradeStatus {

    /**
     * 是
     */
    Y,

    /**
     * 否
     */
    N,

}
