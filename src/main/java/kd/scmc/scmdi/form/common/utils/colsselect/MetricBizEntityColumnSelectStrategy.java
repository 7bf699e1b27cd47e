/*
 * Selection strategy that keeps PcColumnSelectStrategy's behaviour unchanged.
 */
package kd.scmc.scmdi.form.common.utils.colsselect;

public class MetricBizEntityColumnSelectStrategy extends PcColumnSelectStrategy {
}
