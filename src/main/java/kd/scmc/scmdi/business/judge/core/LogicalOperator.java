package kd.scmc.scmdi.business.judge.core;

/**
 * How a condition row joins the next one.
 */
public enum LogicalOperator {

    /**
     * 并且
     */
    AND,

    /**
     * 或者
     */
    OR
}
