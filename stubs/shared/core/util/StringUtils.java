package shared.core.util;

/**
 * Stand-in for the maker's string helper. The app imports it under several package names (and
 * as StringChecks and the minified e.e.k.a); all of them point here. Every check treats null as
 * empty.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True when text contains part, ignoring case, so "ONEPLUS A6003" matches "ONEPLUS". A null
     * text or part never matches.
     */
    public static boolean matches(String text, String part) {
        return text != null && part != null && text.toUpperCase().contains(part.toUpperCase());
    }

    /**
     * The first argument that is not null, or null when both are.
     */
    public static String coalesce(String first, String second) {
        return first != null ? first : second;
    }

    public static String defaultIfNull(String text, String defaultText) {
        return text != null ? text : defaultText;
    }

    /**
     * Parses a decimal number such as "12.5". Null or unparsable text gives 0.
     */
    public static float parseFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
