// Stand-in for the host: a multi-language text field; its value is an OrmLocaleValue, empty at first.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp() {
        setPropertyType(ILocaleString.class);
        setDefValue(new OrmLocaleValue());
    }
}
