package kd.scmc.scmdi.form.enumeration.warning;

/**
 * 执行类型
 */
public enum ExecType {

    /**
     * 升级
     */
    UPGRADE,

    /**
     * 手动
     */
    MANUAL,

    /**
     * 自动
     */
    AUTO,

}
