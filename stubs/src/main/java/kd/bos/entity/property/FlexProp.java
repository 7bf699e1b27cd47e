// Stand-in for the host: a flexible (auxiliary) field.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
