/*
 * Periodically retries recording the install source through FacebookAttributionHelper. It stops
 * its own periodic job once SharedPreferences show the app link as fetched or the stored fetch
 * count exceeds 24.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.facebook.FacebookAttributionHelper;

public class FetchApplinkReceiver extends PeriodicJobReceiver {
	private static final String INTENT_ACTION = "com.alrarel.app.FETCH_APPLINK_HEART_BEAT";
	private static final String TAG = "FetchApplinkReceiver";

	@Override
	public String getIntentAction() {
		return INTENT_ACTION;
	}

	@Override
	public long getJobInterval(Context context, AlraRelApplication application) {
		return Constants.ONE_HOUR;
	}

	@Override
	public Class getReceiverClass() {
		return FetchApplinkReceiver.class;
	}

	@Override
	public void performPeriodicJob(Context context, AlraRelApplication application) {
		SharedPreferences prefs = application.getSharedPreferences();
		FacebookAttributionHelper fbh = application.getFacebookAttributionHelper();
        boolean fetched = prefs.getBoolean(SharedPreferenceKeys.APPLINK_FETCHED, false);
		// Missing keys read as not fetched and count 0. Counts 0 through 24 allow another attempt,
		// while 25 or more stops the job. This method does not change the count itself.
		if(!fetched && prefs.getInt(SharedPreferenceKeys.APPLINK_FETCH_COUNT, 0) <= 24) {
			fbh.recordInstallSource();
		} else {
            stopPeriodicJob(context);
		}
	}
}
