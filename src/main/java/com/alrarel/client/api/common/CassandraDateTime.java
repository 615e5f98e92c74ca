package com.alrarel.client.api.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the timestamps that the server writes from its Cassandra store, in the CQL text forms
 * "2016-03-02 14:21:05+0000", with optional milliseconds, a 'T' separator or an ISO zone such as
 * "Z" or "+00:00". A time without a zone is taken as UTC.
 */
public class CassandraDateTime {
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSSXX", "yyyy-MM-dd HH:mm:ssXX", "yyyy-MM-dd HH:mm:ss.SSSXXX",
            "yyyy-MM-dd HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Returns null for a null or unreadable value.
     */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim().replace('T', ' ');
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
