/*
 * Wraps one shared Jackson ObjectMapper for writing and reading; checked IOExceptions are rethrown
 * as unchecked IllegalStateException, with the cause kept.
 */
package kd.scmc.scmdi.common.utils.excel;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text through Jackson, so that its annotations (such as JsonIgnore) apply.
 */
public final class JsonUtils {

    /**
     * Unknown properties are skipped when reading, so JSON with extra fields still maps onto the
     * type; the mapper is configured once here and then shared by every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static String writeValueAsString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T readValue(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
