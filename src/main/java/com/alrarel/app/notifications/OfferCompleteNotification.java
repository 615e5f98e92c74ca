/*
 * Turns a saved offer-completion record into a system notification. The record holds app title,
 * amount, currency and item id joined by "~_~_~". Single, inbox and multiple texts are chosen by
 * whether the amount is zero and whether an app title is present. showSystemNotification stores
 * the item id in preferences and opens the account screen on tap. When a member is logged in, it
 * requests follow-up data before posting and updates the latest completed offer after posting. It
 * then counts the display and tells the calendar helper that the offer finished.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class OfferCompleteNotification extends BaseOfferCompletionNotification {
	public static final String TAG = "OfferCompleteNotify";

	public OfferCompleteNotification(String appTitle, float amount, String currencyCode, String notificationItemId) {
		super();
		this.setAppTitle(appTitle);
		this.setAmount(amount);
		this.setCurrencyCode(currencyCode);
		this.setNotificationItemId(notificationItemId);
	}

	/**
	 * Expects at least four fields and does no length check. split drops trailing empty pieces, so
	 * a record with an empty item id yields three fields and the index read throws. A title
	 * containing the separator shifts every later field.
	 */
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		String separator = "~_~_~";
		String[] offerCompleteNotifictionStringSplit = notificationString.split(separator);
		String appTitle = offerCompleteNotifictionStringSplit[0];
		float amount = Float.parseFloat(offerCompleteNotifictionStringSplit[1]);
		String currencyCode = offerCompleteNotifictionStringSplit[2];
		String notificationItemId = offerCompleteNotifictionStringSplit[3];
		AlraRelNotification offerCompleteNotification = new OfferCompleteNotification(appTitle, amount, currencyCode, notificationItemId);
		offerCompleteNotification.setService(service);

		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		alraRelApplication.clearLastBalanceUpdate();
		return offerCompleteNotification;
	}

	@Override
	public int getNotificationId() {
		return OFFER_COMPLETE_NOTIFICATION_ID;
	}

	/**
	 * Writes the fields in the order createNotification reads them back.
	 */
	@Override
	public String getNotificationSaveString() {
		String separator = "~_~_~";
		List<String> datumList = Arrays.asList(this.getAppTitle(), Float.toString(getAmount()), getCurrencyCode(), getNotificationItemId());
		return Strings.joinOn(separator, datumList);
	}

	/**
	 * These keys keep this type's pending flag, saved strings, new count and seen flag apart from
	 * the other notification types.
	 */
	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.offer_complete_notification_pending";

	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.offer_complete_notification_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_completed_offer_count";

	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_completed_offers";

	}

	/**
	 * Only a positive amount shows the amount title, e.g. 0.5 is formatted into it. Zero or
	 * negative amounts fall back to the app title, or to the generic text when the title is blank.
	 */
	@Override
	public String getNotificationSingleTitle() {
		Resources resources = this.getAlraRelResources();
		String title = "";

		float amount = this.getAmount();
		if (amount > 0) {
			String amountText = getFormattedAmount(amount);
			title = resources.getString(R.string.notification_single_offer_title, amountText);
		} else {
			if (!Strings.isBlank(this.getAppTitle())) {
				title = resources.getString(R.string.notification_single_offer_title_zero_award_v2, this.getAppTitle());
			} else {
				title = resources.getString(R.string.notification_single_offer_title_zero_award_no_goal_v2);
			}
		}

		return title;
	}

	/**
	 * Unlike the title, this tests for exactly zero, so a negative amount takes the app-title text
	 * here.
	 */
	@Override
	public String getNotificationSingleSummary() {
		Resources resources = this.getAlraRelResources();
		String summary = "";

		if (getAmount() == 0.0) {
			summary = resources.getString(R.string.notification_check_status_text_v2);
		} else {
			if (!Strings.isBlank(this.getAppTitle())) {
				summary = resources.getString(R.string.notification_single_offer_text_v2, this.getAppTitle());
			} else {
				summary = resources.getString(R.string.notification_single_offer_text_no_goal_v2);
			}
		}
		return summary;
	}

	/**
	 * Picks one of four texts from two tests: whether the amount is zero and whether the app title
	 * is blank.
	 */
	@Override
	public String getNotificationInboxText() {
		Resources resources = this.getAlraRelResources();
		String notificationInbox = "";

		String amountText = getFormattedAmount(getAmount());

		if (getAmount() == 0.0) {
			if (!Strings.isBlank(this.getAppTitle())) {
				notificationInbox = resources.getString(R.string.notification_multiple_offer_inbox_zero_reward_v2, this.getAppTitle());
			} else {
				notificationInbox = resources.getString(R.string.notification_multiple_offer_inbox_zero_reward_no_goal_v2);
			}
		} else {
			if (!Strings.isBlank(this.getAppTitle())) {
				notificationInbox = resources.getString(R.string.notification_multiple_offer_big_text, amountText, this.getAppTitle());
			} else {
				notificationInbox = resources.getString(R.string.notification_multiple_offer_big_text_no_goal, amountText);
			}
		}
		return notificationInbox;
	}

	/**
	 * Uses the total passed in. For example, a total of 3.0 over 4 offers shows the formatted 3.0,
	 * while a total of 0 shows the count 4 instead.
	 */
	@Override
	public String getNotificationMultipleTitle(float totalReward, int totalofNotifications) {
		Resources resources = this.getAlraRelResources();
		String multipleTitle = "";

		if (totalReward == 0) {
			multipleTitle = resources.getString(R.string.notification_multiple_offer_title_zero_reward_v2, totalofNotifications);
		} else {
			String totalRewardText = getFormattedAmount(totalReward);
			multipleTitle = resources.getString(R.string.notification_multiple_offer_title_v2, totalRewardText);
		}

		return multipleTitle;
	}

	/**
	 * Tests this record's own amount, not the group total, to choose between the fixed zero-reward
	 * text and the count text.
	 */
	@Override
	public String getNotificationMultipleSummary(int totalofNotifications) {
		Resources resources = this.getAlraRelResources();
		String notificationMultipleSummary = "";

		if (getAmount() == 0) {
			notificationMultipleSummary = resources.getString(R.string.notification_multiple_offer_text_zero_reward_v2);
		} else {
			notificationMultipleSummary = resources.getString(R.string.notification_multiple_offer_text_v2, totalofNotifications);
		}

		return notificationMultipleSummary;
	}

	@Override
	public String getNotificationInfo(int totalofNotifications) {
		Resources r = this.getAlraRelResources();
		return r.getString(R.string.notification_multiple_offer_info, totalofNotifications);
	}

	/**
	 * The follow-up data request happens before posting and only for a logged-in member.
	 */
	@Override
	public void showSystemNotification(int totalofNotifications) {
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		SharedPreferences alraRelSharedPreferences = alraRelApplication.getSharedPreferences();
		String offerCompleteNotificationItemId = this.getNotificationItemId();
		if (alraRelApplication.memberLoggedIn()) {
			super.requestPostOfferCompletionData();
		}
		NotificationIntentService service = this.getService();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		Resources resources = alraRelApplication.getResources();
		// Records the item id of the latest completion under a fixed preference key, overwriting
		// any earlier one.
		alraRelSharedPreferences.edit().putString("com.alrarel.app.cpi_callback_received", offerCompleteNotificationItemId).apply();
		NotificationCompat.Builder notificationBuilder = service.getBuilder();

		Intent resultIntent = new Intent(service, AccountActivity.class);
		resultIntent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
		resultIntent.putExtra("notification_source", "OfferCompleteNotify");
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_offer_complete));
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		// The parent stack puts the account screen's declared parents under it, so Back from the
		// opened screen goes to them.
		stackBuilder.addParentStack(AccountActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = notificationBuilder.build();
		// Assigns rather than ORs, replacing any flags the builder set; the notification clears
		// when tapped.
		notification.flags = (Notification.FLAG_AUTO_CANCEL);
		notificationManager.notify(this.getNotificationId(), notification);
		Log.d(TAG, "Notification sent successfully.");
		if (alraRelApplication.memberLoggedIn()) {
			// The latest-completed-offer update runs after posting and again only for a logged-in
			// member.
			super.updateLatestCompletedOfferData(offerCompleteNotificationItemId, this.getAmount());
		}
		alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_offer_complete), offerCompleteNotificationItemId);
		alraRelApplication.getCalendarInProgressHelper().offerCompleted(offerCompleteNotificationItemId);
	}
}
