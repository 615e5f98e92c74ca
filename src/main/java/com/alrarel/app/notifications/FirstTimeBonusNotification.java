/*
 * Handles the one-time first bonus reward as a notification whose saved form is the amount and the
 * currency code joined by "~_~_~". getFromNotificationString checks and parses that form, and both
 * createNotification and the saved-string counter rely on it. Creating or showing the notification
 * clears the application's last balance update. Showing it also removes the pending preference
 * flag, posts the system notification under a fixed id and records a display count. isDuplicate
 * compares this instance's save string with what is stored in shared preferences: a string set on
 * newer Android versions and a single string on older ones.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;

import java.util.Set;

public class FirstTimeBonusNotification extends AlraRelNotification {

	public static final String TAG = "FirstTimeBonusNotification";

	public FirstTimeBonusNotification(float amount, String currencyCode) {
		this.setAmount(amount);
		this.setCurrencyCode(currencyCode);
	}
	
	/**
	 * Returns null unless there are exactly two fields, a non-zero amount, and a currency code for
	 * which Strings.isNullOrEmpty is false. For example, "2.5~_~_~INR" gives an instance, while
	 * "0~_~_~INR" and "2.5~_~_~INR~_~_~x" give null. A non-numeric amount throws instead of
	 * returning null.
	 */
	public static FirstTimeBonusNotification getFromNotificationString(String stringItem) {
		FirstTimeBonusNotification notif = null;
		String[] itemData = stringItem.split("~_~_~");
		if(itemData.length == 2) {
			float amount = Float.parseFloat(itemData[0]);
			String currencyCode = itemData[1];
			if(amount != 0 && !Strings.isNullOrEmpty(currencyCode)) {
				notif = new FirstTimeBonusNotification(amount, currencyCode);
			}
		}

		return notif;
	}

	@Override
	public AlraRelNotification createNotification(NotificationIntentService intentService, String stringItem) {
		// An invalid string gives null, which is returned as it is, with no service bound.
		AlraRelNotification notif = getFromNotificationString(stringItem);
		if(notif != null) {
			notif.setService(intentService);
		}
		// Clears the balance update through this receiving instance, not the parsed one, and does
		// so even when parsing returned null.
		AlraRelApplication alrarelApplication = this.getAlraRelApplication();
		if(alrarelApplication != null) {
			alrarelApplication.clearLastBalanceUpdate();
		}
		return notif;
	}
	
	@Override
	public int getNotificationId() {
		// A fixed id, so a repeat replaces the notification already shown.
		return 16;
	}

	@Override
	public String getNotificationSaveString() {
		// The amount is written in its default string form, which Float.parseFloat in
		// getFromNotificationString can read back.
		return Joiner.on("~_~_~").join(getAmount(), getCurrencyCode());
	}
	
	@Override
	public Integer getNotificationCountFromSavedStrings(Set<String> notificationSaveStrings) {
		int count = 0;
		if(notificationSaveStrings != null && notificationSaveStrings.size() > 0) {
			// A single stored string counts as one without being checked. Only with two or more is
			// each one parsed, and invalid ones are skipped. For example {"0~_~_~INR"} counts 1,
			// {"0~_~_~INR", "2.5~_~_~INR"} also counts 1, and {"1~_~_~INR", "2.5~_~_~INR"} counts
			// 2.
			if(notificationSaveStrings.size() == 1) {
				count = 1;
			} else {
				for(String notificationSaveString : notificationSaveStrings) {
					FirstTimeBonusNotification existingNotification = this.getFromNotificationString(notificationSaveString);
					if(existingNotification != null) {
						count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_PENDING;
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_SAVE_STRINGS;
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_COUNT;
	}
	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return SharedPreferenceKeys.SEEN_BONUS_REWARD_NOTIFICATION;
	}

	@Override
	public String getNotificationSingleTitle() {
		return getAlraRelResources().getString(R.string.notification_first_time_bonus_title);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources resources = getAlraRelResources();
		String formattedAmount = this.getFormattedAmount(this.getAmount());
		return resources.getString(R.string.notification_first_time_bonus_summary, formattedAmount);
	}
	
	@Override
	public String getNotificationInboxText() {
		Resources resources = getAlraRelResources();
		String formattedAmount = this.getFormattedAmount(this.getAmount());
		return resources.getString(R.string.notification_first_time_bonus_summary, formattedAmount);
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
	public String getNotificationInfo(int count) {
		return "";
	}

	@Override
	public void showSystemNotification(int count) {
		NotificationIntentService service = this.getService();
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		// The balance update and the pending flag are cleared before anything is built, so both
		// are done even if posting fails later.
		alraRelApplication.clearLastBalanceUpdate();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		Resources resources = this.getAlraRelResources();
		SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
		sharedPreferences.edit().remove(this.getNotificationPendingPreferenceKey()).apply();

		NotificationCompat.Builder builder = service.getBuilder();

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		Intent resultIntent = new Intent(service, HomeActivity.class);
		// There is no addParentStack call here, so the stack holds only the HomeActivity intent.
		stackBuilder.addNextIntent(resultIntent);
		resultIntent.putExtra("notification_source", TAG);
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_first_time_bonus));
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notif = builder.build();
		// Stops sound and vibration from replaying when a notification with this id is already on
		// screen.
		notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		nm.notify(getNotificationId(), notif);

		// Counts the display with two keys and no source value.
		alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_first_time_bonus));
	}

	public Boolean isDuplicate(SharedPreferences sharedPreferences) {
		Set<String> notificationSaveStrings = Sets.newHashSet();
		// Shared-preference string sets need API 11, so older devices keep a single string under
		// the same key.
		if (Build.VERSION.SDK_INT > 10) {
			Set<String> currentNotificationSaveStrings = sharedPreferences.getStringSet(this.getNotificationSaveStringPreferenceKey(), null);
			if (currentNotificationSaveStrings != null) {
				notificationSaveStrings.addAll(currentNotificationSaveStrings);
			}
		}
		else {
			// A missing value adds null to the set, which never equals a real save string, so the
			// result is false.
			notificationSaveStrings.add(sharedPreferences.getString(this.getNotificationSaveStringPreferenceKey(), null));
		}
		String newNotificationSaveString = this.getNotificationSaveString();

		// The match is on exact text, so "2.5~_~_~INR" and "2.50~_~_~INR" count as different.
		return (notificationSaveStrings.contains(newNotificationSaveString));
	}
}
