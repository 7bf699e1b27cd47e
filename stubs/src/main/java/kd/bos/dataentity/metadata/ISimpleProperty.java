// Stand-in for the host: a property holding a plain value.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    boolean isPrimaryKey();
}
