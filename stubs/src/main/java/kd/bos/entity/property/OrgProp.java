// Stand-in for the host: an organisation field.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
