package kd.scmc.scmdi.common.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Null and emptiness checks, and small text helpers.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * True for null, an empty text, and an empty collection, map or array.
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isAnyNullOrEmpty(Object... values) {
        return Arrays.stream(values).anyMatch(CommonUtils::isNullOrEmpty);
    }

    public static boolean isAllNullOrEmpty(Object... values) {
        return Arrays.stream(values).allMatch(CommonUtils::isNullOrEmpty);
    }

    /**
     * The first {@code maxLength} characters; null stays null.
     */
    public static String subString(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * Splits on any of the delimiters (regular expressions) and drops empty parts; the list can be changed.
     */
    public static List<String> split(String text, String... delimiters) {
        return Arrays.stream(text.split(String.join("|", delimiters)))
                .filter(part -> !part.isEmpty())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Each element that occurs more than once, once, in the order of first occurrence.
     */
    public static <T> List<T> getDuplicateElements(List<T> elements) {
        Set<T> seen = new LinkedHashSet<>();
        Set<T> duplicates = new LinkedHashSet<>();
        for (T element : elements) {
            if (!seen.add(element)) {
                duplicates.add(element);
            }
        }
        return new ArrayList<>(duplicates);
    }
}
