// Stand-in for the host: an entry of a form; its value is the rows' DynamicObjectCollection.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class EntryProp extends DynamicCollectionProperty {
}
