package utils;

import u9.ValidationUtils;

/** Null-safe text checks (the same rules as ValidationUtils). */
public class StringUtils {

    public static boolean isEqual(Object first, Object second) {
        return ValidationUtils.isEqual(first, second);
    }

    public static boolean isEmpty(String text) {
        return ValidationUtils.isEmpty(text);
    }

    /** Equal texts, case ignored; false when either is missing. */
    public static boolean isEqualIgnoreCase(String first, String second) {
        return first != null && first.equalsIgnoreCase(second);
    }

    public static boolean isTrue(Boolean value) {
        return ValidationUtils.isTrue(value);
    }

    public static boolean hasText(String text) {
        return ValidationUtils.isNotEmpty(text);
    }

    public static boolean isEmptyList(java.util.List<?> list) {
        return ValidationUtils.isEmpty(list);
    }
}
