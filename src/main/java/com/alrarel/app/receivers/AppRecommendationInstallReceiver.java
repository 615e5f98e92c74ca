/*
 * Runs the recommended-app install check as a periodic job. The inherited receiver uses the
 * action, class and interval given below, and each run asks the application's install helper to
 * check for installs.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.AppRecommendationInstallHelper;

public class AppRecommendationInstallReceiver extends PeriodicJobReceiver {
	private static final String INTENT_ACTION = "com.alrarel.app.APP_RECOMMENDATION_INSTALL_HEART_BEAT";
	private static final String TAG = "AppRecommendationInstallReceiver";

	@Override
	public Class getReceiverClass() {
		return AppRecommendationInstallReceiver.class;
	}

	@Override
	public String getIntentAction() {
		return INTENT_ACTION;
	}

	@Override
	public long getJobInterval(Context context, AlraRelApplication application) {
		// The interval is fixed and ignores both arguments.
		return Constants.FIFTEEN_MINUTES;
	}

	@Override
	public void performPeriodicJob(Context context, AlraRelApplication application) {
		AppRecommendationInstallHelper appRecommendationInstallHelper = application.getAppRecommendationInstallHelper();

		appRecommendationInstallHelper.checkForInstalls();

	}
}
