// Stand-in for the host: the analysis-model service: models and their rows, as a run seeds them in the host table qing_model.
package com.kingdee.bos.qing.modeler.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.bos.qing.modeler.api.exception.ModelException;
import com.kingdee.bos.qing.modeler.api.response.FieldType;
import com.kingdee.bos.qing.modeler.api.response.ModelField;
import com.kingdee.bos.qing.modeler.api.response.ModelMeta;
import com.kingdee.bos.qing.modeler.api.response.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import standin.Store;

public class ModelerApi {

    private static final String MODELS = "qing_model";

    public static List<ModelMeta> listModels() {
        List<ModelMeta> models = new ArrayList<>();
        for (DynamicObject model : Store.get().records(MODELS)) {
            models.add(meta(model));
        }
        return models;
    }

    public static ModelMeta getModelMeta(String modelId) throws ModelException {
        return meta(model(modelId));
    }

    public static List<Row> queryRows(String modelId) throws ModelException {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : model(modelId).getDynamicObjectCollection("rows")) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                if (!"id".equals(property.getName())) { // a field the row has no value of holds null
                    values.put(property.getName(), row.get(property));
                }
            }
            rows.add(new Row(values));
        }
        return rows;
    }

    private static DynamicObject model(String modelId) throws ModelException {
        DynamicObject model = Store.get().load(MODELS, modelId);
        if (model == null) {
            throw new ModelException("No analysis model " + modelId);
        }
        return model;
    }

    private static ModelMeta meta(DynamicObject model) {
        ModelMeta meta = new ModelMeta();
        meta.setModelId(model.getString("id"));
        meta.setModelName(model.getString("name"));
        meta.setModelSetName(model.containsProperty("model_set") ? model.getString("model_set") : null);
        meta.setDirectoryName(model.containsProperty("directory") ? model.getString("directory") : null);
        List<ModelField> fields = new ArrayList<>();
        for (DynamicObject row : model.getDynamicObjectCollection("fields")) {
            ModelField field = new ModelField();
            field.setFieldName(row.getString("field_name"));
            field.setAlias(row.getString("alias"));
            field.setFieldType(FieldType.valueOf(row.getString("field_type")));
            fields.add(field);
        }
        meta.setFields(fields);
        return meta;
    }
}
