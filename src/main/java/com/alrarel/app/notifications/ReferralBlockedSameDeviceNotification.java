/*
 * Tells the user that a referral was blocked, carrying just the referred phone number. That number
 * is the whole saved string, the notification item id and the value placed in the summary text.
 * Only the single title and summary have content; the inbox, multiple and info texts are empty.
 * The application is reached through the service, so a service must be attached before text or
 * display methods run. Tapping opens the home screen, and the display is counted with the number.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;

public class ReferralBlockedSameDeviceNotification extends AlraRelNotification {
	public static final String TAG = "ReferralBlockedSameDeviceNotification";
	/**
	 * Also set as the notification item id by the constructor.
	 */
	private String referredPhoneNumber;

	public ReferralBlockedSameDeviceNotification(String referredPhoneNumber) {
		super();
		this.referredPhoneNumber = referredPhoneNumber;
		this.setNotificationItemId(referredPhoneNumber);
	}

	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		// The saved string is the whole phone number with no separator, matching
		// getNotificationSaveString. This template must already hold a service, because
		// getAlraRelApplication reads it.
		AlraRelNotification referralBlockedSameDeviceNotification = new ReferralBlockedSameDeviceNotification(notificationString);
		referralBlockedSameDeviceNotification.setService(service);
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		alraRelApplication.clearLastBalanceUpdate();
		return referralBlockedSameDeviceNotification;
	}

	public String getReferredPhoneNumber() {
		return referredPhoneNumber;
	}

	/**
	 * Changes only this field; the item id set at construction keeps the old number.
	 */
	public void setReferredPhoneNumber(String referredPhoneNumber) {
		this.referredPhoneNumber = referredPhoneNumber;
	}

	@Override
	public int getNotificationId() {
		return REFERRAL_BLOCKED_SAME_DEVICE_ID;
	}

	@Override
	public AlraRelApplication getAlraRelApplication() {
		NotificationIntentService service = getService();
		return (AlraRelApplication) service.getApplication();
	}

	/**
	 * Returned as is, so createNotification can rebuild an instance from it with no parsing.
	 */
	@Override
	public String getNotificationSaveString() {
		return this.referredPhoneNumber;
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.referral_blocked_same_device_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.appreferral_blocked_same_device_notification_save_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_referral_blocked_same_device_notification_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_new_referral_blocked_same_device_notification";
	}

	/**
	 * Both single texts load resources through getAlraRelApplication, so they need the service
	 * set.
	 */
	@Override
	public String getNotificationSingleTitle() {
		Resources resources = this.getAlraRelApplication().getResources();
		return resources.getString(R.string.referral_failed_notification_title);
	}

	/**
	 * The stored phone number is placed into the body text as given.
	 */
	@Override
	public String getNotificationSingleSummary() {
		Resources resources = this.getAlraRelApplication().getResources();
		return resources.getString(R.string.referral_failed_notification_body, this.referredPhoneNumber);
	}

	/**
	 * This getter and the three after it return empty text, so grouped display carries no extra
	 * wording for this type.
	 */
	@Override
	public String getNotificationInboxText() {
		return "";
	}

	@Override
	public String getNotificationMultipleTitle(float totalReward, int totalItems) {
		return "";
	}

	@Override
	public String getNotificationMultipleSummary(int totalItems) {
		return "";
	}

	@Override
	public String getNotificationInfo(int totalItems) {
		return "";
	}

	@Override
	public void showSystemNotification(int totalitems) {
		NotificationIntentService service = this.getService();
		String notificationItemId = this.getNotificationItemId();
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		Resources resources = alraRelApplication.getResources();
		NotificationCompat.Builder notificationBuilder = service.getBuilder();
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);

		Intent resultIntent = new Intent(this.getService(), HomeActivity.class);
		resultIntent.putExtra("notification_source", "ReferralBlockedSameDeviceNotification");
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_referral_blocked_same_device));
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);

		Notification notification = notificationBuilder.build();
		// Assignment leaves auto-cancel as the only flag, dropping any the builder set.
		notification.flags = (Notification.FLAG_AUTO_CANCEL);
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(this.getNotificationId(), notification);
		// The display count carries the phone number, which is the item id.
		alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_referral_blocked_same_device), notificationItemId);
	}
}
