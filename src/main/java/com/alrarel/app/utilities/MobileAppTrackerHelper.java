/*
 * Sets up the MobileAppTracker SDK for an activity, then reports conversion events and sessions
 * through it. When setup never produced a tracker, events are counted through the client instead.
 * setUp must run before trackEvent or measureSession for anything to reach the SDK, and until then
 * the tracker field stays null. Setup failures are logged and swallowed, so callers cannot tell
 * whether setup worked.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class MobileAppTrackerHelper extends BaseHelper {

    private static String TAG = "HOHFMATTracker";
    /**
     * Null until setUp reaches getInstance; both tracking methods branch on this.
     */
    private MobileAppTracker mobileAppTracker = null;

	public MobileAppTrackerHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
	}

    /**
     * Debug builds also allow duplicate conversions, so the same event can be measured repeatedly
     * while testing.
     */
    public void setUp(Activity activity) {

    	try {

            // configure
            Resources res = alraRelApplication.getResources();
            MobileAppTracker.init(activity.getApplicationContext(), res.getString(R.string.mat_advertiser_id), res.getString(R.string.mat_conversion_key));

            // get instance
            mobileAppTracker = MobileAppTracker.getInstance();
            mobileAppTracker.setReferralSources(activity);
            mobileAppTracker.setGoogleAdvertisingId(client.getDeviceInfo().getAdvertisingId(), client.getDeviceInfo().isLimitedAdtrackingEnabled());
            mobileAppTracker.setUserId(client.getSessionId());

            // if the app is in debug mode, enable the tracker's debug options
            if (isDebugMode()) {
	            mobileAppTracker.setDebugMode(true);
	            mobileAppTracker.setAllowDuplicates(true);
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
        // Tests the debuggable bit in the application's manifest flags, so the result follows the
        // build rather than a runtime setting.
        return (alraRelApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // used to track conversions
	public void trackEvent(TrackingEvents event) {

		// Example: trackEvent(REGISTRATION) before setUp sends a client count with the event name
		// "registration" and the null-tracker label.
		if (mobileAppTracker == null) {
            client.count(alraRelApplication.getString(R.string.k2_mobile_app_tracker), event.name, alraRelApplication.getString(R.string.k4_null_tracker));
		} else {
			mobileAppTracker.measureAction(event.name);
		}

	}

    // used to measure sessions
    public void measureSession() {

        // Without a tracker, sessions are dropped silently, unlike events.
        if (mobileAppTracker != null) {
        	mobileAppTracker.measureSession();
        }

    }

    // possible conversions
    public static enum TrackingEvents {

        REGISTRATION("registration");

        private final String name;

        private TrackingEvents(String s) {
            name = s;
        }

    }

}
