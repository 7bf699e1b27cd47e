/*
 * Pairs a model field from the Qing modeler API with the metric definition that describes it. Both
 * are plain mutable references, set through the constructor or the setters.
 */
package kd.scmc.scmdi.form.vo.metric;

import com.kingdee.bos.qing.modeler.api.response.ModelField;

import kd.scmc.scmdi.business.metric.MetricDefinition;

/**
 * @ClassName : CosmicMetric
 */
public class CosmicMetric {
    /**
     * 模型字段
     */
    private ModelField metric;
    /**
     * 指标定义
     */
    private MetricDefinition definition;

    /**
     * Leaves both fields null, for callers that fill them through the setters.
     */
    public CosmicMetric() {

    }

    public CosmicMetric(ModelField metric, MetricDefinition definition) {
        this.metric = metric;
        this.definition = definition;
    }

    public void setMetric(ModelField metric) {
        this.metric = metric;
    }


    public void setDefinition(MetricDefinition definition) {
        this.definition = definition;
    }

    public ModelField getMetric() {
        return metric;
    }


    public MetricDefinition getDefinition() {
        return definition;
    }
}
