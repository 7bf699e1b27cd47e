// Stand-in for the host: the modifier field.
package kd.bos.entity.property;

public class ModifierProp extends BasedataProp {
}
