/*
 * Links the app to Google Analytics. It forwards install-referrer broadcasts to the library's
 * receiver, sends screen views from a tracker built once from XML configuration, and reports
 * activity start and stop. Each tracking method logs any exception at info level and continues.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.InstallReferrerReceiver;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.alrarel.app.R;

import java.util.HashMap;

public class GoogleAnalyticsHelper {
  private static String TAG = "AlraRelGA";

  public static void handleInstallReferrer(Context context, Intent intent) {
    // A new receiver is made for each broadcast, and the intent is passed on unchanged.
    InstallReferrerReceiver irr = new InstallReferrerReceiver();
    irr.onReceive(context, intent);
  }

  public enum TrackerName {
    APP_TRACKER
  }

  private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

  /**
   * Synchronized because the tracker cache is a plain HashMap. When Play services is unavailable
   * nothing is cached and null is returned, so a later call tries again.
   */
  synchronized private static Tracker getTracker(Context context, TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {
      if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        Tracker tracker = analytics.newTracker(R.xml.ga_tracker);
        tracker.setEnabled(true);
        mTrackers.put(trackerId, tracker);
      }
    }
    return mTrackers.get(trackerId);
  }

  public static void trackView(Activity activity, Integer screenId) {
    try {
      Tracker t = getTracker(activity, TrackerName.APP_TRACKER);
      Resources res = activity.getResources();
      // The screen name is read from the string resource with the given id.
      t.setScreenName(res.getString(screenId));
      // The tracker is enabled again before each send.
      t.setEnabled(true);
      t.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Exception e) {
      Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
    }
  }

  public static void trackStart(Activity activity) {
    try {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
      analytics.reportActivityStart(activity);
    } catch (Exception e) {
      Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
    }
  }

  public static void trackStop(Activity activity) {
    try {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
      analytics.reportActivityStop(activity);
    } catch (Exception e) {
      Log.i(TAG, "Exception: " + e.getClass().getName() + " - " + e.getMessage());
    }
  }
}
