// Stand-in for the host: the language rows of a multi-language text.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
