// Stand-in for the host: a language of the user interface.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public String getLangTag() {
        return name().replace('_', '-');
    }
}
