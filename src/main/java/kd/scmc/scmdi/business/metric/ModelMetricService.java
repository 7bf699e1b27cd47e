/*
 * Implements MetricService on ModelerApi. Models are listed and copied into MetricDefinition
 * objects, and metadata and rows are fetched by model id. A ModelException is turned into a
 * KDBizException carrying its message. The warning-result lookup reuses getMetricRows and compares
 * dimension fields through MetricDataHelper.value and MetricMapping.sameValue.
 */
package kd.scmc.scmdi.business.metric;

import java.util.List;
import java.util.stream.Collectors;

import com.kingdee.bos.qing.modeler.api.ModelerApi;
import com.kingdee.bos.qing.modeler.api.exception.ModelException;
import com.kingdee.bos.qing.modeler.api.response.ModelMeta;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scmc.scmdi.business.metric.vo.MetricMapping;
import kd.scmc.scmdi.business.metric.vo.MetricMappingEntry;
import kd.scmc.scmdi.common.vo.bos.FieldTypeEnum;

/**
 * The metric service on the host's analysis-model service.
 */
public class ModelMetricService implements MetricService {

    @Override
    public List<MetricDefinition> getMetricDefinitions() {
        return ModelerApi.listModels().stream().map(model -> {
            MetricDefinition definition = new MetricDefinition();
            definition.setId(model.getModelId());
            definition.setName(model.getModelName());
            definition.setModelSetName(model.getModelSetName());
            definition.setDirectoryName(model.getDirectoryName());
            return definition;
        }).collect(Collectors.toList());
    }

    @Override
    public ModelMeta getModelMeta(String modelId) {
        try {
            return ModelerApi.getModelMeta(modelId);
        } catch (ModelException e) {
            // Only the message is kept and the cause is dropped, so the user sees the modeler's
            // text as a business error.
            throw new KDBizException(e.getMessage());
        }
    }

    @Override
    public List<Row> getMetricRows(String modelId) {
        try {
            return ModelerApi.queryRows(modelId);
        } catch (ModelException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    @Override
    public Row getLatestMetricsByWarningResult(MetricMapping metricMapping, DynamicObject warningResult) {
        List<MetricMappingEntry> dimensions = metricMapping.getMappingEntryOfFiledType(FieldTypeEnum.DIMENSION);
        // Every row of the model is fetched and scanned, and the first row whose dimension values
        // all equal the warning result's is returned. A record counts as its pk and numbers count
        // by value, so 10 and 10.00 match. With no dimension entries allMatch is true, so the
        // first row wins.
        return getMetricRows(metricMapping.getMetricEntityIdentity()).stream()
                .filter(row -> dimensions.stream().allMatch(dimension -> MetricMapping.sameValue(
                        warningResult.get(dimension.getBizEntityFieldKey()), MetricDataHelper.value(row, dimension.getMetricFieldKey()))))
                .findFirst().orElse(null);
    }
}
