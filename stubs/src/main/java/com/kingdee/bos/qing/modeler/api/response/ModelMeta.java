// Stand-in for the host: an analysis model: its id, name, model set, directory and fields.
package com.kingdee.bos.qing.modeler.api.response;

import java.util.List;

public class ModelMeta {

    private String modelId;
    private String modelName;
    private String modelSetName;
    private String directoryName;
    private List<ModelField> fields;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelSetName() {
        return modelSetName;
    }

    public void setModelSetName(String modelSetName) {
        this.modelSetName = modelSetName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public List<ModelField> getFields() {
        return fields;
    }

    public void setFields(List<ModelField> fields) {
        this.fields = fields;
    }
}
