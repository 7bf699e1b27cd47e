// Stand-in for the host: the creator field.
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
}
