/*
 * Shows a notification whose title and body are taken verbatim from a saved record of item id,
 * title and body joined by "~_~_~". Every text getter returns one of those two strings, except the
 * info text, which is the item count. This class resolves the application through its own service,
 * so setService must be called before anything that needs the application. Tapping opens the home
 * screen, and the display is counted with the item id.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class ReengagementNotification extends AlraRelNotification {
	public static final String TAG = "ReengagementNotification";
	/**
	 * Used unchanged as the single, inbox, multiple title and summary texts; none are built from
	 * resources.
	 */
	private String title;
	private String body;

	public ReengagementNotification(String notificationItemId, String title, String body) {
		super();
		this.setNotificationItemId(notificationItemId);
		this.title = title;
		this.body = body;
	}

	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		String separator = "~_~_~";
		String[] fields = notificationString.split(separator, -1);

		String notificationItemId = fields[0];
		// The parsed title and body are also written onto this parser instance, overwriting its
		// own.
		this.title = fields[1];
		this.body = fields[2];

		ReengagementNotification reengagementNotification = new ReengagementNotification(notificationItemId, this.title, this.body);
		// The service is set at once because getAlraRelApplication in this class reads it.
		reengagementNotification.setService(service);
		return reengagementNotification;
	}

	@Override
	public int getNotificationId() {
		return REENGAGEMENT_NOTIFICATION_ID;
	}

	/**
	 * Reads the application from the service, so it works only after setService.
	 */
	@Override
	public AlraRelApplication getAlraRelApplication() {
		NotificationIntentService service = getService();
		return (AlraRelApplication) service.getApplication();
	}

	/**
	 * A title or body containing the separator would be split into extra fields when read back.
	 */
	@Override
	public String getNotificationSaveString() {
		String separator = "~_~_~";
		List<String> datumList = Arrays.asList(this.getNotificationItemId(), this.title, this.body);
		return Strings.joinOn(separator, datumList);
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.airtime_gift_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.airtime_gift_notification_save_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_airtime_gift_notification_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_new_airtime_gift_notification";
	}

	@Override
	public String getNotificationSingleTitle() {
		return this.title;
	}

	@Override
	public String getNotificationSingleSummary() {
		return this.body;
	}

	@Override
	public String getNotificationInboxText() {
		return this.title;
	}

	@Override
	public String getNotificationMultipleTitle(float totalReward, int totalItems) {
		return this.title;
	}

	@Override
	public String getNotificationMultipleSummary(int totalItems) {
		return this.body;
	}

	/**
	 * The count is given as plain digits, e.g. 3 becomes "3".
	 */
	@Override
	public String getNotificationInfo(int totalItems) {
		return Integer.toString(totalItems);
	}

	/**
	 * The back stack is the home screen alone, since no parent stack is added.
	 */
	@Override
	public void showSystemNotification(int totalitems) {
		NotificationIntentService service = this.getService();
		String notificationItemId = this.getNotificationItemId();
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		Client alraRelClient = alraRelApplication.getAlraRelClient();

		NotificationCompat.Builder notificationBuilder = service.getBuilder();

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);

		Intent resultIntent = new Intent(this.getService(), HomeActivity.class);
		resultIntent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
		resultIntent.putExtra("notification_source", "ReengagementNotification");
		resultIntent.putExtra("notification_key3", alraRelApplication.getString(R.string.k3_reengagement_notification));
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);

		Notification notification = notificationBuilder.build();
		// Assigning the flag replaces whatever the builder set, so only auto-cancel applies.
		notification.flags = (Notification.FLAG_AUTO_CANCEL);
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(this.getNotificationId(), notification);
		alraRelClient.count(alraRelApplication.getString(R.string.k2_gcm_notification_display), alraRelApplication.getString(R.string.k3_reengagement_notification), notificationItemId);
	}
}
