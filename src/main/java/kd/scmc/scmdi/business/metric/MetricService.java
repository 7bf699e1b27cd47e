package kd.scmc.scmdi.business.metric;

import java.util.List;

import com.kingdee.bos.qing.modeler.api.response.ModelMeta;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;

/**
 * Reads metrics from the host's analysis models.
 */
public interface MetricService {

    /**
     * Every analysis model that metrics can come from.
     */
    List<MetricDefinition> getMetricDefinitions();

    /**
     * The model's name and fields; an unknown model is a business error.
     */
    ModelMeta getModelMeta(String modelId);

    /**
     * The model's data rows.
     */
    List<Row> getMetricRows(String modelId);

    /**
     * The model's current row for the dimension values of a warning result, or null when the model holds none.
     */
    Row getLatestMetricsByWarningResult(MetricMapping metricMapping, DynamicObject warningResult);
}
