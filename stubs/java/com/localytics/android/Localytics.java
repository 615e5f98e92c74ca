// Stand-in for com.localytics.android.Localytics (not served at a version that fits). Records and
// sends nothing.
package com.localytics.android;

import java.util.Map;

public class Localytics {
    public enum ProfileScope { APPLICATION, ORGANIZATION }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void registerPush(String senderId) {
    }

    public static void setCustomerId(String customerId) {
    }

    public static void tagEvent(String event) {
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
    }

    public static void setProfileAttribute(String attribute, long value, ProfileScope scope) {
    }

    /** Null: nothing is installed with a Localytics backend. */
    public static String getInstallId() {
        return null;
    }
}
