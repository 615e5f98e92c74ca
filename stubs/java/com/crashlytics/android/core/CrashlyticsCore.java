// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics is not served at a version
// that fits): the keys attached to crash reports. Records and sends nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public void setString(String key, String value) {
    }
}
