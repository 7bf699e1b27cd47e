// Stand-in for the host: a text in several languages, keyed by language; the current one is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String ZH_CN = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String value = get(ZH_CN);
        return value != null ? value : get("GLang");
    }

    @Override
    public void setLocaleValue(String value) {
        put(ZH_CN, value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get(ZH_CN);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put(ZH_CN, value);
    }

    @Override
    public String getLocaleValue_en() {
        return get("en_US");
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
