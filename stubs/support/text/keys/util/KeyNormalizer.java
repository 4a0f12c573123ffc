package support.text.keys.util;

/**
 * Stand-in for the maker's key helper (imported from support.text.keys.util, lib.common.text.check
 * and ext.common.util.text). normalize turns a server key into the form the app's switch labels
 * use; the checks treat null as empty.
 */
public final class KeyNormalizer {
    private KeyNormalizer() {
    }

    /**
     * Trims the key and turns each '.', '-' or space inside it into '_'. Case is kept, so
     * " VEHICLE.ADDED " gives "VEHICLE_ADDED" and "guest_removed" stays as it is. Null gives "".
     */
    public static String normalize(String key) {
        if (key == null) {
            return "";
        }
        return key.trim().replace('.', '_').replace('-', '_').replace(' ', '_');
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
