package u9;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.rtm.R;

import java.util.Collection;
import java.util.Objects;

/** Null-safe checks used across the screens. */
public class ValidationUtils {

    public static boolean isEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** A payment type as the server reads it: upper case, or null for none or ALL. */
    public static String formatPaymentType(String paymentType) {
        if (isEmpty(paymentType) || "ALL".equalsIgnoreCase(paymentType.trim())) return null;
        return paymentType.trim().toUpperCase(java.util.Locale.ROOT);
    }

    /** Whether the text contains the query, ignoring case; a null text matches nothing. */
    public static boolean matchesSearch(String text, String query) {
        return text != null && query != null && text.toLowerCase(java.util.Locale.ROOT).contains(query.trim().toLowerCase(java.util.Locale.ROOT));
    }

    /** The text trimmed, or null when nothing is left. */
    public static String normalize(String text) {
        return isEmpty(text) ? null : text.trim();
    }

    /** A server path made absolute against the server setting; full URLs pass unchanged, an empty path gives null. */
    public static String getFullUrl(String path) {
        if (isEmpty(path)) return null;
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        DalveNoApplication app = DalveNoApplication.getInstance();
        String base = utils.PreferenceUtils.getString(app, helper.ApiClientProvider.KEY_SERVER_URL, app.getString(R.string.server_url));
        return (base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static boolean isFalse(Boolean value) {
        return !isTrue(value);
    }

    /** Null-safe: false when the value is missing. */
    public static boolean isGreaterThan(Double value, double limit) {
        return value != null && value > limit;
    }

    /** A menu list to keep: a copy of the entries, empty for none. */
    public static <T> java.util.List<T> toMenuList(java.util.List<T> items) {
        return items == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(items);
    }

    /** True when a position is missing: either coordinate null, or both zero (no fix). */
    public static boolean isEmptyLocation(Double latitude, Double longitude) {
        return latitude == null || longitude == null || (latitude == 0 && longitude == 0);
    }

    public static boolean isAnyNull(Object... values) {
        for (Object value : values) if (value == null) return true;
        return false;
    }

    /** Whether the text reads as a number ("2", "2.5"). */
    public static boolean isNumeric(String text) {
        if (text == null || text.trim().isEmpty()) return false;
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text as an amount; 0 when it is not a number. */
    public static double parseAmount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0D;
        }
    }

    /** True when the value (or, when it is null, the default) is zero. */
    public static boolean isZero(Double value, double defaultValue) {
        return (value == null ? defaultValue : value) == 0d;
    }

    public static boolean isNotZero(Double value, double defaultValue) {
        return !isZero(value, defaultValue);
    }

    /**
     * The ids in a list written as JSON (["12","15"]) or joined by commas ("12,15"); entries that
     * are not numbers are left out, and no text gives an empty list.
     */
    public static java.util.List<Long> parseIdList(String text) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        if (isEmpty(text)) return ids;
        for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not an id: left out
            }
        }
        return ids;
    }

    /** The text, or "" for none. */
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** A number as text without a trailing .0 (12.5 as "12.5", 12.0 as "12"); null for none. */
    public static String format(Double number) {
        if (number == null) return null;
        return number == Math.rint(number) ? String.valueOf(number.longValue()) : String.valueOf(number);
    }

    /** Whether the texts are equal, case ignored (two nulls are). */
    public static boolean isEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** Whether the amount is the value (a missing amount is not), to a hundredth of a cent. */
    public static boolean isEqualAmount(Double amount, double value) {
        return amount != null && Math.abs(amount - value) < 0.0001;
    }

    /**
     * Whether an order's distributor goes with it: retailer-to-dealer orders (secondary orders for a
     * dealer) are the dealer's, without a distributor.
     */
    public static boolean isDistributorLinked(boolean retailerToDealer) {
        return !retailerToDealer;
    }

    /** The texts joined by commas ("12,15"), as parseIdList reads them back; none gives "". */
    public static String join(java.util.List<String> texts) {
        return texts == null ? "" : String.join(",", texts);
    }
}
