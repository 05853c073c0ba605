/*
 * Compares and formats dates for display, following the device's locale and 12- or 24-hour setting
 * through Android's DateFormat.
 */
package lib.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Compares calendar year and day of year in the default time zone, e.g. 23:30 and 00:10 the
     * next morning differ even though they are 40 minutes apart.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The time of day in the device's 12- or 24-hour format.
     */
    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        // Setting the zone makes the result show the clock time in timeZone, not in the device's
        // zone.
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * The date in the device's short date format.
     */
    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        // Same as formatTime, but the device's short date pattern is used.
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
