package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.Log;

import com.d.k;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class MobileAppTrackerHelper extends BaseHelper {

    private static String TAG = "HOHFMATTracker";
    private k mobileAppTracker = null;

	public MobileAppTrackerHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
	}

    public void setUp(Activity activity) {

    	// If configuration throws before the instance is obtained, mobileAppTracker stays null and
    	// trackEvent falls back to client.count.
    	try {

            // configure
            Resources res = alraRelApplication.getResources();
            k.a(activity.getApplicationContext(), res.getString(R.string.mat_advertiser_id), res.getString(R.string.mat_conversion_key));

            // get instance
            mobileAppTracker = k.a();
            mobileAppTracker.a(activity);
            mobileAppTracker.a(client.getDeviceInfo().getAdvertisingId(), client.getDeviceInfo().isLimitedAdtrackingEnabled());
            mobileAppTracker.d(client.getSessionId());

            // if the app is in debug mode, enable the tracker's debug options
            if (isDebugMode()) {
	            mobileAppTracker.a(true);
	            mobileAppTracker.b(true);
            }

    	} catch (Resources.NotFoundException e) {
            Log.i(TAG, "Exception: " + e.getMessage());
    	} catch (Exception e) {
    		Log.i(TAG, "Exception: " + e.getMessage());
    	}

    }

    /**
     * Returns true if app is running in debug mode
     */
    public boolean isDebugMode() {
        // This tests the FLAG_DEBUGGABLE bit of the installed application, so it follows the
        // debuggable setting rather than any build name.
        return (alraRelApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // used to track conversions
	public void trackEvent(TrackingEvents event) {

		// The tracker is null until setUp succeeds. Events are then counted through client so they
		// are still recorded.
		if (mobileAppTracker == null) {
            client.count(alraRelApplication.getString(R.string.k2_mobile_app_tracker), event.name, alraRelApplication.getString(R.string.k4_null_tracker));
		} else {
			mobileAppTracker.a(event.name);
		}

	}

    // used to measure sessions
    public void measureSession() {

        // Calls made before setUp succeeds do nothing.
        if (mobileAppTracker != null) {
        	mobileAppTracker.c();
        }

    }

    // possible conversions
    public static enum TrackingEvents {

        /**
         * The string is what gets sent, so renaming the constant does not change reported data,
         * but editing the string does.
         */
        REGISTRATION("registration");

        private final String name;

        private TrackingEvents(String s) {
            name = s;
        }

    }

}
