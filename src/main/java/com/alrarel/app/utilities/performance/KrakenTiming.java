/*
 * Names timing events; buildActivityEvent joins activity and event with a colon, e.g.
 * "Home:resume".
 */
package com.alrarel.app.utilities.performance;

public class KrakenTiming {
    public static final String APPLICATION_ON_CREATE = "tevent_application_oncreate";

    public static String buildActivityEvent(String activity, String event) {
        return activity + ":" + event;
    }
}
