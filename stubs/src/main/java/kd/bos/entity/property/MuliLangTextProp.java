// Stand-in for the host: a multi-language text field; its value is an OrmLocaleValue.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp() {
        setPropertyType(ILocaleString.class);
    }
}
