/*
 * Thin static wrappers over fastjson's JSON class; each passes its arguments through and returns
 * the library's result, adding no options.
 */
package kd.scmc.scmdi.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of plain objects, and back.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
