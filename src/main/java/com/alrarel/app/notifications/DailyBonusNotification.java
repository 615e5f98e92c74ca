/*
 * Builds and shows the daily-bonus push notification from a saved string of fields joined by
 * "~_~_~". createNotification parses that string into a new instance bound to the intent service.
 * broadcastNotification hands the instance to the superclass only when a daily-bonus preference
 * flag is set. showSystemNotification posts it only if DailyBonusHelper says today's push has not
 * been seen, then records a display count with the push source. Title and summary come from
 * DailyBonusHelper for both the single and multiple styles. The application, helper and client are
 * looked up lazily and cached in fields; the client lookup reads the cached application field, so
 * getmCentApplication must run before getmCentClient.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.common.base.Joiner;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.client.Client;

public class DailyBonusNotification extends AlraRelNotification {

	public static final String TAG = "DailyBonusNotification";
	/**
	 * Fourth field of the save string, read back with Boolean.parseBoolean, which gives false for
	 * any text other than "true" in any letter case.
	 */
	private Boolean randomPayout;
	private Client alraRelClient;
	private AlraRelApplication alraRelApplication;
	/**
	 * Written only from the optional fifth field; when it is null, showSystemNotification reports
	 * "unknown".
	 */
	private String GCMSource;
	private DailyBonusHelper mDailyBonusHelper;

	public DailyBonusNotification(float amount, String currencyCode, String checkinId, Boolean randomPayOut, String source) {
		setAmount(amount);
		setCurrencyCode(currencyCode);
		setNotificationItemId(checkinId);
		setRandomPayout(randomPayOut);
		setSource(source);
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService intentService, String stringItem) {

		// Needs at least four fields: amount, currency code, check-in id and random-payout flag,
		// plus an optional source. Fewer than four throws ArrayIndexOutOfBoundsException, and a
		// non-numeric amount throws NumberFormatException. For example
		// "5.0~_~_~INR~_~_~abc~_~_~true" gives amount 5.0, id "abc" and source "unknown".
		String[] itemData = stringItem.split("~_~_~");

		float amount = Float.parseFloat(itemData[0]);
		String currencyCode = itemData[1];
		String checkinId = itemData[2];
		Boolean randomPayout = Boolean.parseBoolean(itemData[3]);
		String source = "unknown";
		if (itemData.length == 5) {
			source = itemData[4];
		}
		
		AlraRelNotification notif = new DailyBonusNotification(amount, currencyCode, checkinId, randomPayout, source);
		notif.setService(intentService);
		
		return notif;
	}

	public void setRandomPayout(Boolean randomPayout) {
		this.randomPayout = randomPayout;
	}

	@Override
	public int getNotificationId() {
		// A fixed id, so a new daily-bonus notification replaces the one already shown instead of
		// adding another.
		return 12;
	}
	
	public void setSource(String source) {
		GCMSource = source;
	}
	
	public String getSource() {
		return GCMSource;
	}

	@Override
	public String getNotificationSaveString() {

		// Only four fields are written, so a string saved here and read back by createNotification
		// always gets the source "unknown".
		return Joiner.on("~_~_~").join(getAmount(), getCurrencyCode(), getNotificationItemId(), isRandomPayout());
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return SharedPreferenceKeys.DAILY_CHECKIN_NOTIFICATION_PENDING;
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return SharedPreferenceKeys.DAILY_CHECKIN_NOTIFICATION_SAVE_STRINGS;
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return SharedPreferenceKeys.NEW_DAILY_CHECKIN_NOTIFICATION_COUNT;
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return SharedPreferenceKeys.SEEN_DAILY_CHECKIN_NOTIFICATION;
	}
	
	@Override
	public String getNotificationInfo(int count) {
		NotificationIntentService service = this.getService();
		Resources resources = service.getApplication().getResources();
		return resources.getString(R.string.notification_multiple_match_complete_info, count);
	}

	@Override
	public String getNotificationMultipleTitle(float totalAmount, int count) {
		return getNotificationSingleTitle();
	}

	@Override
	public String getNotificationMultipleSummary(int count) {
		return getNotificationSingleSummary();
	}

	@Override
	public String getNotificationInboxText() {
		return getNotificationSingleSummary();
	}

	public Boolean isRandomPayout() {
		return this.randomPayout;
	}

	public void setIsRandomPayout(boolean randomPayout) {
		this.randomPayout = randomPayout;
	}

	@Override
	public String getNotificationSingleTitle() {
		return getmDailyBonusHelper().getNotificationSingleTitle();
	}

	@Override
	public String getNotificationSingleSummary() {
		return getmDailyBonusHelper().getNotificationSingleSummary();
	}

	@Override
	//Only broadcast while the daily bonus is locked or eligible.
	public void broadcastNotification(NotificationIntentService service, boolean forceSinglePNStyle) {
		// Both flags default to false, so when neither key is stored nothing is broadcast.
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
		if(sharedPreferences.getBoolean(SharedPreferenceKeys.DAILY_BONUS_LOCKED, false) || sharedPreferences.getBoolean(SharedPreferenceKeys.DAILY_BONUS_ELIGIBLE, false)) {
			super.broadcastNotification(service, forceSinglePNStyle);
		}
	}
	
	@Override
	public void showSystemNotification(int count) {
		// When DailyBonusHelper reports that today's push was already seen, nothing is posted or
		// counted.
		if (getmDailyBonusHelper().hasSeenGCMToday() == false) {
			// This call also fills the alraRelApplication field, which the Intent below and
			// getmCentClient read directly, so it must stay ahead of them.
			Resources resources = getmCentApplication().getResources();
			NotificationManager nm = (NotificationManager) getService().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = getService().getBuilder();
			
			Intent resultIntent = new Intent(alraRelApplication, HomeActivity.class);
			resultIntent.putExtra("notification_source", TAG);
			resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_daily_checkin));

			// The stack builder object will contain an artificial back stack for
			// the
			// started Activity.
			// This ensures that navigating backward from the Activity leads out
			// of
			// your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getService());
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(HomeActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
			// replaces its extras with the ones set above.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(resultPendingIntent);

			Notification notification = builder.build();

			// Stops sound and vibration from replaying when a notification with the same id is
			// already on screen.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

			nm.notify(getNotificationId(), notification);
			
			Log.d(TAG, "Notification sent successfully");

			String source = "unknown";
			if (getSource() != null) {
				source = getSource();
			}

			// Records the display event, with the push source as the last value.
			getmCentClient().count(resources.getString(R.string.k2_gcm_notification), resources.getString(R.string.k3_daily_checkin), resources.getString(R.string.k4_displayed), source);	
		}
	}

	AlraRelApplication getmCentApplication() {
		if(this.alraRelApplication == null) {
			this.alraRelApplication = (AlraRelApplication)this.getService().getApplication();
		}
		return this.alraRelApplication;
	}
	
	public DailyBonusHelper getmDailyBonusHelper() {
		if(this.mDailyBonusHelper == null) {
			this.mDailyBonusHelper = new DailyBonusHelper(getmCentApplication());
		}
		return this.mDailyBonusHelper;
	}

	Client getmCentClient() {
		if(this.alraRelClient == null) {
			// Reads the field directly rather than through getmCentApplication, so it depends on
			// that field having been filled first.
			this.alraRelClient = this.alraRelApplication.getAlraRelClient();
		}
		return this.alraRelClient;
	}
}
