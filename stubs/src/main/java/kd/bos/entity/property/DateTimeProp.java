// Stand-in for the host: a date or date-time field.
package kd.bos.entity.property;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        setPropertyType(Date.class);
    }

    public Format getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
