package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date formats: one for the screen and one that the server reads and writes. */
public class DateUtils {

    public static final String DISPLAY_FORMAT = "dd MMM yyyy";
    public static final String API_FORMAT = "yyyy-MM-dd";

    public static String formatDate(Calendar calendar) {
        return calendar == null ? "" : new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(calendar.getTime());
    }

    /** The server's yyyy-MM-dd for the screen; other text is shown as it is. */
    public static String formatDate(String text) {
        Calendar calendar = parseDate(text);
        return calendar == null ? (text == null ? "" : text) : formatDate(calendar);
    }

    public static String formatApiDate(Calendar calendar) {
        return calendar == null ? null : new SimpleDateFormat(API_FORMAT, Locale.US).format(calendar.getTime());
    }

    /** The server's yyyy-MM-dd (or the screen's dd MMM yyyy) as a Calendar, or null when the text is neither. */
    public static Calendar parseDate(String text) {
        if (text == null) return null;
        for (String format : new String[]{API_FORMAT, DISPLAY_FORMAT}) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(text));
                return calendar;
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy hh:mm a"; other text is shown as it is. */
    public static String formatDateTime(String text) {
        if (text == null) return "";
        try {
            return new SimpleDateFormat(DISPLAY_FORMAT + " hh:mm a", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** The current time as yyyyMMdd_HHmmss, for file names. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** A copy of the day at 00:00:00.000. */
    public static Calendar getStartOfDay(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A copy of the day at 23:59:59.999. */
    public static Calendar getEndOfDay(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c;
    }

    /** The server's "HH:mm[:ss]" as "hh:mm a"; other text is shown as it is. */
    public static String formatTime(String text) {
        if (text == null) return "";
        try {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(new SimpleDateFormat("HH:mm", Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** The server's date-time text, "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(Calendar calendar) {
        return calendar == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as a Calendar, or null when the text is not one. */
    public static Calendar toCalendar(String dateTime) {
        if (dateTime == null) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day's start as the server's date-time text. */
    public static String getStartDateTime(Calendar day) {
        return formatDateTime(getStartOfDay(day));
    }

    /** The day's end as the server's date-time text. */
    public static String getEndDateTime(Calendar day) {
        return formatDateTime(getEndOfDay(day));
    }

    /** The month's short name, e.g. "Dec". */
    public static String getMonthName(Calendar calendar) {
        return new SimpleDateFormat("MMM", Locale.US).format(calendar.getTime());
    }

    /** The hour on a 12-hour clock, two digits. */
    public static String getHour(Calendar calendar) {
        return new SimpleDateFormat("hh", Locale.US).format(calendar.getTime());
    }

    public static String getMinute(Calendar calendar) {
        return new SimpleDateFormat("mm", Locale.US).format(calendar.getTime());
    }

    /** AM or PM. */
    public static String getAmPm(Calendar calendar) {
        return new SimpleDateFormat("a", Locale.US).format(calendar.getTime());
    }

    /** A copy of the calendar on the first day of its month at 00:00. */
    public static Calendar startOfMonth(Calendar calendar) {
        Calendar c = getStartOfDay(calendar);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** A copy of the calendar on the last day of its month at 23:59:59.999. */
    public static Calendar endOfMonth(Calendar calendar) {
        Calendar c = getEndOfDay(calendar);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c;
    }

    /** The month and year, as "December 2026". */
    public static String formatMonthYear(Calendar calendar) {
        return calendar == null ? "" : new SimpleDateFormat("MMMM yyyy", Locale.US).format(calendar.getTime());
    }
}
