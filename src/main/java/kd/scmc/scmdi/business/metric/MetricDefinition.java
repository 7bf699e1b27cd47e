package kd.scmc.scmdi.business.metric;

/**
 * An analysis model of the host that metrics are read from: its id, name, model set and directory.
 */
public class MetricDefinition {

    private String id;
    private String name;
    private String modelSetName;
    private String directoryName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
