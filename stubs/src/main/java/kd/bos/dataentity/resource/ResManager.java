// Stand-in for the host: localised texts; the stand-in's language is the one the code is written in.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
