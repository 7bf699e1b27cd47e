// Stand-in for the host: a base-data field pointing at a master record.
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
}
