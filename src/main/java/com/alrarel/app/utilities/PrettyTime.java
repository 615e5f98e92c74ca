package com.alrarel.app.utilities;

import android.content.res.Resources;
import android.text.format.Time;

import com.alrarel.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PrettyTime {

    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String LONG_FORM_FORMAT = "MMMM d, yyyy";

    public static final String TAG = "PrettyTime";

    /**
     * Durations in seconds. UNIX_ONE_DAY is 3600 * 24 = 86400.
     */
    public static final long UNIX_ONE_SECOND = 1;
    public static final long UNIX_ONE_MINUTE = 60;
    public static final long UNIX_ONE_HOUR = 3600;
    public static final long UNIX_ONE_DAY = UNIX_ONE_HOUR * 24;

    private PrettyTime() {

    }

    /**
     * Get a Default Formatter using the default TimeZone
     *
     * @return SimpleDateFormat
     */
    public static SimpleDateFormat getFormatter(String format, Locale locale) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter;
    }

    /**
     * Get a Default Formatter with your own Timezone
     *
     * @return SimpleDateFormat
     */
    public static SimpleDateFormat getFormatter(String format, Locale locale, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        formatter.setTimeZone(timeZone);
        return formatter;
    }

    /**
     * Despite the name, this uses SHORT_DATE_FORMAT (yyyy-MM-dd) in the default time zone.
     */
    public static String toExpandedDate(long milliSeconds) {
        return toExpandedDate(milliSeconds, Locale.getDefault());
    }

    public static String toExpandedDate(long milliSeconds, Locale locale) {
        return formatDate(milliSeconds, SHORT_DATE_FORMAT, locale);
    }

    public static String toLongFormDisplay(Date date, Locale locale) {
        return toLongFormDisplay(date.getTime(), locale);
    }

    public static String toLongFormDisplay(long milliSeconds, Locale locale) {
        return formatDate(milliSeconds, LONG_FORM_FORMAT, locale);
    }

    public static String toLongFormDisplay(long milliSeconds, Locale locale, TimeZone timeZone) {
        return formatDate(milliSeconds, LONG_FORM_FORMAT, locale, timeZone);
    }

    public static String isoFormat(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale. The time zone is still the
        // device default.
        return formatDate(date.getTime(), SHORT_DATE_FORMAT, Locale.US);
    }

    public static String formatDate(long milliSeconds, String format, Locale locale) {
        // Use a Default formatter for providing a default TimeZone.
        SimpleDateFormat formatter = PrettyTime.getFormatter(format, locale);
        return formatter.format(new Date(milliSeconds));
    }

    public static String formatDate(long milliSeconds, String format, Locale locale, TimeZone timeZone) {
        // Use a formatter with the given TimeZone.
        SimpleDateFormat formatter = PrettyTime.getFormatter(format, locale, timeZone);
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * Get the Time since Midnight as an Int(minutes)
     */
    public static Integer getMinutesSinceMidNightLocalTime() {
        // Example: 14:30 local time gives 14 * 60 + 30 = 870. The range is 0 to 1439.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        return today.hour * 60 + today.minute;
    }

    /**
     * Today's date on the device, as yyyy-MM-dd.
     */
    public static String getLocalDate() {
        return formatDate(System.currentTimeMillis(), SHORT_DATE_FORMAT, Locale.US);
    }

    /**
     * The hour of the day on the device, 0 to 23.
     */
    public static int getCurrentLocalHour() {
        return getMinutesSinceMidNightLocalTime() / 60;
    }

    /**
     * "Member since" with the month and year of the join date (in milliseconds).
     */
    public static String toMemberSinceTime(Long joinDateMillis, Resources resources) {
        if (joinDateMillis == null || joinDateMillis <= 0) {
            return null;
        }
        String monthYear = formatDate(joinDateMillis, "MMMM yyyy", resources.getConfiguration().locale);
        return resources.getString(R.string.member_since, monthYear);
    }
}
