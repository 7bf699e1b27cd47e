// Stand-in for the host: the multi-language rows of a multi-language text.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicCollectionProperty {
}
