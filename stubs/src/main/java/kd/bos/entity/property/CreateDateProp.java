// Stand-in for the host: the create-date field, stamped with the current time when a record is first saved.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
