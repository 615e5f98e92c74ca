package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.collect.Maps;
import com.alrarel.app.R;

import java.util.HashMap;

/**
 * Every tracking call catches all exceptions and logs them, so analytics failures never reach the
 * calling activity.
 */
public class GoogleAnalytics {

	/**
     * Enum used to identify the tracker needed.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private static String TAG = "AlraRelGA";
	private static HashMap<TrackerName, Tracker> mTrackers = Maps.newHashMap();

    // establish a tracker
    private synchronized static Tracker getTracker(Context context, TrackerName trackerId) {

    	// Each tracker name is created at most once, and synchronized keeps concurrent callers
    	// from creating two. When Play services are unavailable nothing is cached, so a later call
    	// tries again.
    	if (!mTrackers.containsKey(trackerId)) {

    		// establish GooglePlayServices status
    		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

    		// only if GP services are available
    		if (errorCode == ConnectionResult.SUCCESS) {

    			// create and configure the tracker
    			Tracker t = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(R.xml.ga_tracker);
    			t.setEnabled(true);
    			mTrackers.put(trackerId, t);

    		}

    	}

    	// This returns null when no tracker could be created.
    	return mTrackers.get(trackerId);

    }


    // used to track the views of each of the app's screens
    public static void trackView(Activity activity, Integer screenId) {

        try {

            // trigger the tracker
            Tracker t = GoogleAnalytics.getTracker(activity, TrackerName.APP_TRACKER);

            // build the hit given the current screen name (identifier is a screen id)
            Resources res = activity.getResources();
            // A null tracker throws here, and the catch below logs it.
            t.setScreenName(res.getString(screenId));
			t.setEnabled(true);
            t.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
        }
    }

    // used to report the start of an activity
    public static void trackStart(Activity activity) {

        try {

            // start the tracker session
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStart(activity);

        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
        }

    }

    // used to report the stop of an activity
    public static void trackStop(Activity activity) {

        try {

            // stop the tracker session
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStop(activity);

        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
        }

    }

}
