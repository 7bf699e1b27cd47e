/*
 * A dialog that lists every metric field found in the metric service's model definitions and
 * returns the selected ones as import results. On creation it walks each definition's model
 * fields, keeps the metric-type ones, and fills one grid row per metric. Each row also stores its
 * whole CosmicMetric as JSON in serialized_json. On OK it rebuilds each selected metric from that
 * JSON, looks up its model's dimension fields, and returns a list of MetricImportResult to the
 * parent before closing.
 */
package kd.scmc.scmdi.form.plugin.form.metric;

import com.kingdee.bos.qing.modeler.api.response.FieldType;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.scmdi.business.metric.MetricDefinition;
import kd.scmc.scmdi.business.metric.MetricServiceHolder;
import kd.scmc.scmdi.common.utils.JsonUtils;
import kd.scmc.scmdi.form.vo.metric.CosmicMetric;
import kd.scmc.scmdi.form.vo.metric.MetricImportDimensionResult;
import kd.scmc.scmdi.form.vo.metric.MetricImportResult;

/**
 * 指标选择及导入，在弹出的指标选择列表中，选择指标进行导入
 *
 */
public class MetricImportPlugin extends AbstractFormPlugin {

    private static Log log = LogFactory.getLog(MetricImportPlugin.class);

    private static final String ENTRY = "entryentity";
    private static final String BTN_OK = "btnok";

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control)e.getSource();
        if (BTN_OK.equals(control.getKey())) {
            IFormView view = this.getView();
            EntryGrid entryGrid = this.getControl(ENTRY);
            int[] selectedRows = entryGrid.getSelectRows();
            // Clicking OK with no rows selected shows a tip and keeps the dialog open.
            if (selectedRows == null || selectedRows.length == 0) {
                view.showTipNotification(String.format(ResManager.loadKDString("请选择一行数据。"
                    , "MetricImportPlugin_0", "scmc-scmdi-form")));
                return;
            }
            List<MetricImportResult> metrics = Arrays.stream(selectedRows).mapToObj(i -> i).map(i -> {
                // Each selected row is rebuilt from its own serialized JSON rather than from the
                // displayed columns, which hold only part of the data.
                String json = (String)this.getModel().getValue("serialized_json", i);
                return JsonUtils.fromJson(json, CosmicMetric.class);
            }).map(metric -> {
                MetricImportResult metricImportResult = new MetricImportResult();
                // The alias becomes the import name and the field name becomes the number, the
                // same pair shown in the grid's metric columns.
                metricImportResult.setName(metric.getMetric().getAlias());
                metricImportResult.setNumber(metric.getMetric().getFieldName());
                // The model metadata is fetched again at OK time for each selected row, and its
                // dimension-type fields become the result's dimensions. Unlike the grid filling,
                // no exception is caught here.
                List<MetricImportDimensionResult> dimensionResults = MetricServiceHolder.getMetricService().getModelMeta(metric.getDefinition().getId())
                        .getFields().stream().filter(modelField -> modelField.getFieldType() == FieldType.dimension)
                        .map(f -> {
                            MetricImportDimensionResult dimensionResult = new MetricImportDimensionResult();
                            dimensionResult.setDimensionName(f.getAlias());
                            dimensionResult.setDimensionNumber(f.getFieldName());
                            return dimensionResult;
                    }).collect(Collectors.toList());
                metricImportResult.setDimensionList(dimensionResults);
                // These attributes are what the list plugin writes into import_json on each new
                // definition.
                metricImportResult.addAttribute("metricImportSource", "COSMIC_METRIC");
                metricImportResult.addAttribute("metricModelId",metric.getDefinition().getId());
                return metricImportResult;
            }).collect(Collectors.toList());
            view.returnDataToParent(metrics);
            view.close();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.fulfillMetricList();
    }

    private void fulfillMetricList() {
        List<MetricDefinition> metricDefinitions = MetricServiceHolder.getMetricService().getMetricDefinitions();
        IDataModel model = this.getView().getModel();
        List<CosmicMetric> metricList = metricDefinitions.stream().flatMap(m -> {
            // A definition whose model metadata fails to load is logged and skipped, so the
            // remaining definitions still fill the grid.
            try {
                return MetricServiceHolder.getMetricService().getModelMeta(m.getId()).getFields().stream()
                    .filter(modelField -> modelField.getFieldType() == FieldType.metric).map(modelField -> new CosmicMetric(modelField, m));
            } catch (Exception e) {
                log.warn("fulfillMetricList:" + m.getId(), e);
                return Stream.of();
            }
        }).collect(Collectors.toList());
        int size = metricList.size();
        // With no metrics found, the grid stays empty and no rows are created.
        if (size == 0) {
            return;
        }
        // All rows are created first and then filled by index, so grid row i holds metricList item
        // i.
        model.batchCreateNewEntryRow(ENTRY, size);
        for (int i = 0; i < size; i++) {
            CosmicMetric metric = metricList.get(i);
            MetricDefinition metricDefinition = metric.getDefinition();
            model.setValue("model_set", metricDefinition.getModelSetName(), i);
            model.setValue("directory", metricDefinition.getDirectoryName(), i);
            model.setValue("model_name", metricDefinition.getName(), i);
            model.setValue("metric_number", metric.getMetric().getFieldName(), i);
            model.setValue("metric_name", metric.getMetric().getAlias(), i);
            model.setValue("serialized_json", JsonUtils.toJson(metric), i);
        }
    }
}
