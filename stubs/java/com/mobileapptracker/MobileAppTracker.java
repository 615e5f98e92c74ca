// Stand-in for com.mobileapptracker.MobileAppTracker of the TUNE SDK (not served): conversion
// tracking. Records and sends nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    /** The tracker made by init, or null before that. */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
    }

    public void setUserId(String userId) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setAllowDuplicates(boolean allow) {
    }

    public void measureAction(String eventName) {
    }

    public void measureSession() {
    }
}
