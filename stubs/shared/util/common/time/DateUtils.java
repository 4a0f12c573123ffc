package shared.util.common.time;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's date formatter.
 */
public final class DateUtils {
    /**
     * DURATION formats the end of a span as a short time of day in the device's locale and time
     * zone, e.g. "3:45 PM".
     */
    public enum Format {
        DURATION
    }

    private DateUtils() {
    }

    public static String format(Format format, Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }
}
