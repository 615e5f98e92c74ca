/*
 * Reminds a user to finish signing up. The alert type is either "primary" or any other value,
 * which is treated as the next-day reminder. The alert type serves as item id and as the whole
 * save string, and it picks both the title and the message. Two shared-preference flags gate the
 * flow. broadcastNotification passes a reminder to the superclass, then showSystemNotification
 * applies a stricter check, sets one flag and posts a notification that opens registration or its
 * confirmation screen. Through these two methods alone, at most one primary and one other reminder
 * are shown, and a primary can only show before any other.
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

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.registration.RegistrationActivity;
import com.alrarel.app.activities.registration.RegistrationConfirmActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;

public class RegistrationReminderNotification extends AlraRelNotification {

	public static final String TAG = "RegistrationReminderNotification";
	
	/**
	 * Must be non-null, since the title, summary and gating methods call equals on it.
	 */
	private String alertType;
	private Client alraRelClient;

	public RegistrationReminderNotification(String alertType) {
		this.setAlertType(alertType);
		this.setNotificationItemId(alertType);
	}

	@Override
	public AlraRelNotification createNotification(NotificationIntentService intentService, String stringItem) {
		AlraRelNotification notification;
		// Null or empty input gives null. Otherwise only the first field is kept, so
		// "primary~_~_~x" gives the alert type "primary".
		if(Strings.isNullOrEmpty(stringItem)) {
			notification = null;
		} else {
		String[] splitItem = stringItem.split("~_~_~");
		String alertType = splitItem[0];
		notification = new RegistrationReminderNotification(alertType);
		notification.setService(intentService);
	}
		
		return notification;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getAlertType() {
		return alertType;
		}

	@Override
	public int getNotificationId() {
		return REGISTRATION_REMINDER_NOTIFICATION_ID;
	}

	@Override
	public String getNotificationSaveString() {
		// The save string is the alert type alone, with no separator, so createNotification reads
		// it back whole as its first field.
		return this.getAlertType();
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_PENDING;
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_SAVE_STRINGS;
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_NEW_COUNT;
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_SEEN;
	}

	@Override
	public String getNotificationInfo(int count) {
		NotificationIntentService service = this.getService();
		Resources resources = service.getApplication().getResources();
		return resources.getString(R.string.notification_registration_reminder_info, count);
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

	@Override
	public String getNotificationSingleTitle() {
		Resources resources = this.getService().getApplication().getResources();
		int titleId = R.string.notification_registration_reminder_next_day_title;
		// Only an exact, case-sensitive "primary" gets the primary strings; every other type gets
		// the next-day ones.
		if (this.getAlertType().equals("primary")) {
			titleId = R.string.notification_registration_reminder_title;
		}
		return resources.getString(titleId);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources resources = this.getService().getApplication().getResources();
		int messageId = R.string.notification_registration_reminder_next_day_message;
		if (this.getAlertType().equals("primary")) {
			messageId = R.string.notification_registration_reminder_message;
		}
		return resources.getString(messageId);
	}

	@Override
	public void broadcastNotification(NotificationIntentService service, boolean forceSinglePNStyle) {
		// Stores the service on this instance before the application and its preferences are
		// looked up.
		this.setService(service);
		SharedPreferences sharedPreferences = this.getAlraRelApplication().getSharedPreferences();
		boolean reminderNotificationFirstSent = sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_FIRST_SENT, false);
		boolean reminderNotificationDisabled = sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_DISABLED, false);
		// This check is looser than the one in showSystemNotification. For example, a primary
		// reminder with the disabled flag set and first-sent still false is broadcast here, then
		// dropped at display time.
		if ((this.getAlertType().equals("primary") && !reminderNotificationFirstSent) || !reminderNotificationDisabled) {
			super.broadcastNotification(service, forceSinglePNStyle);
		}
	}

	@Override
	public void showSystemNotification(int count) {
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
		boolean reminderNotificationFirstSent = sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_FIRST_SENT, false);
		boolean reminderNotificationDisabled = sharedPreferences.getBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_DISABLED, false);
		// Shows only when not disabled and, for a primary reminder, not sent before. For example,
		// a primary with both flags false shows and sets first-sent, and a second primary is then
		// skipped. A next-day reminder still shows and sets disabled, after which nothing shows.
		if ((!this.getAlertType().equals("primary") || !reminderNotificationFirstSent) && !reminderNotificationDisabled) {
			if (this.getAlertType().equals("primary")) {
				// The flag is queued with apply before the notification is built, so it is
				// recorded even if posting fails afterward.
				sharedPreferences.edit().putBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_FIRST_SENT, true).apply();
			} else {
				sharedPreferences.edit().putBoolean(SharedPreferenceKeys.REGISTRATION_REMINDER_NOTIFICATION_DISABLED, true).apply();
			}

			Resources resources = this.getAlraRelApplication().getResources();
			NotificationManager nm = (NotificationManager) this.getService().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = this.getService().getBuilder();
			// The target depends on pendingRegistration at display time, and the same class is
			// used for the parent stack below.
			Intent resultIntent = new Intent(this.getAlraRelApplication(), this.getActivityClass());
			resultIntent.putExtra("notification_source", TAG);
			resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_signup_reminder));
			// The stack builder object will contain an artificial back stack for the started Activity. This ensures that navigating
			// backward from the Activity leads out of your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getService());
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(this.getActivityClass());
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);
			Notification notification = builder.build();
			nm.notify(this.getNotificationId(), notification);
			// The alert type is sent as the last value, so displays are counted separately for
			// each type.
			this.getmCentClient().count(resources.getString(R.string.k2_gcm_notification), resources.getString(R.string.k3_signup_reminder),
					resources.getString(R.string.k4_displayed), this.getAlertType());
		}
	}
	
	private Client getmCentClient() {
		if(alraRelClient == null) {
			alraRelClient = this.getAlraRelApplication().getAlraRelClient();
		}
		
		return alraRelClient;
	}

	/**
	 * Picks the confirmation screen while a registration is pending, and the registration form
	 * otherwise.
	 */
	private Class getActivityClass() {
		Class activityClass;
		AlraRelApplication alraRelApplication = getAlraRelApplication();
		if (alraRelApplication.pendingRegistration()) {
			activityClass = RegistrationConfirmActivity.class;
		} else {
			activityClass = RegistrationActivity.class;
		}
		return activityClass;
	}
}
