/*
 * App-wide constants: a database retry limit, the bytes in a kilobyte, the API timestamp pattern,
 * durations in milliseconds, and strings used to build app engagement status ids.
 */
package com.alrarel.app.constants;

import java.util.concurrent.TimeUnit;

public class Constants {

    public static final String ALRAREL_IN_FOREGROUND = "alrarel_in_foreground";
    public static final int MAX_DATABASE_RETRIES = 3;
    public static final long NUM_BYTES_IN_KB = 1024;
    /**
     * In date-format patterns the +00:00 is literal text, not a zone field, so a formatter using
     * this pattern must run in UTC for the stated offset to hold.
     */
    public static final String ALRAREL_API_TIMESTAMP_FMT_STRING = "yyyy-MM-dd'T'HH:mm:ss+00:00";

    // Durations
    public static final long EIGHT_HOURS = TimeUnit.HOURS.toMillis(8);
    public static final long THREE_HOURS = TimeUnit.HOURS.toMillis(3);
    public static final long TWO_HOURS = TimeUnit.HOURS.toMillis(2);
    public static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long THIRTY_SECONDS = TimeUnit.SECONDS.toMillis(30);
    public static final long FIFTEEN_MINUTES = TimeUnit.MINUTES.toMillis(15);
    /**
     * How long the offer web view may take before the system browser is used instead.
     */
    public static final long BROWSER_WEBVIEW_FALLBACK_TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    public static final long TEN_MINUTES = TimeUnit.MINUTES.toMillis(10);
    public static final long FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);
    public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);

    public static final long A_DAY_IN_MILLISECONDS = TimeUnit.DAYS.toMillis(1);
    /**
     * Written as a plain literal, this equals THIRTY_SECONDS.
     */
    public static final long DURATION_AFTER_UNINSTALL = 30000;

    public static final String APK_ENGAGEMENT_IS_INSTALLED_STATUS = "is_installed";
    public static final String APK_ENGAGEMENT_WAS_UNINSTALLED_STATUS = "was_uninstalled";
    public static final String APK_ENGAGEMENT_NO_MEMBER_ID_TOKEN = "_";
    public static final String APK_ENGAGEMENT_ID_SEPARATOR = ":";

    public static final String CHECKSUM_PARAMETER_KEY = "cksums";

    public static final String KRAKEN_APK_PREFIX = "kraken-cn";
}
