/*
 * Holds one ModelMetricService, created when the class loads, and returns that same instance to
 * every caller.
 */
package kd.scmc.scmdi.business.metric;

/**
 * Hands out the one metric service.
 */
public final class MetricServiceHolder {

    private static final MetricService METRIC_SERVICE = new ModelMetricService();

    private MetricServiceHolder() {
    }

    public static MetricService getMetricService() {
        return METRIC_SERVICE;
    }
}
