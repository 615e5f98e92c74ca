/*
 * Turns a saved referral-bonus record into a system notification whose text depends on how many
 * referrals it covers and on whether the referred person matches a contact. One instance acts as a
 * parser: getFromNotificationString rebuilds instances from amount, currency, referred id,
 * referred number and an optional count joined by "~_~_~", and getNotificationSaveString writes
 * the same five fields back in that order. broadcastNotification attaches the service and looks up
 * the contact before the base class runs. showSystemNotification opens the home screen on tap,
 * asks for a refresh on resume and records a display count.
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
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.model.Contact;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NarReferrerBonusNotification extends AlraRelNotification {
	public static final String TAG = "NarReferrerBonusNotification";
	protected String referredId;
	/**
	 * Never null after construction, because the constructor turns null into an empty string.
	 */
	protected String referredNumber;
	/**
	 * Chooses between the count-based text (above 1) and the single-referral text, and is summed
	 * when several saved records are counted.
	 */
	protected Integer referralCount;
	/**
	 * Filled at most once by checkForReferralContact; while it stays null, the generic unnamed
	 * text is used.
	 */
	protected Contact referredContact = null;
	private AddressBookManager addressBookManager = null;
	private AlraRelApplication alraRelApplication = null;

	/**
	 * A null referred number is stored as an empty string, so the contact lookup and the save
	 * string see empty text instead of null.
	 */
	public NarReferrerBonusNotification(float amount, String currencyCode, String referredId, String referredNumber, Integer referralCount) {
		super();
		this.setAmount(amount);
		this.setCurrencyCode(currencyCode);
		this.referredId = referredId;
		this.referredNumber = referredNumber;
		if (this.referredNumber == null) {
			this.referredNumber = "";
		}
		this.referralCount = referralCount;
	}

	public String getReferredId() {
		return this.referredId;
	}

	public Integer getReferralCount() {
		return this.referralCount;
	}

	public void setReferredContact(Contact contact) {
		this.referredContact = contact;
	}

	public void setReferralCount(Integer referralCount) {
		this.referralCount = referralCount;
	}

	public void setReferredId(String referredId) {
		this.referredId = referredId;
	}

	/**
	 * Instance method used as a parser; it returns null unless the record has 4 or 5 fields and a
	 * nonzero amount. For example, "2.5~_~_~USD~_~_~abc~_~_~555~_~_~3" gives amount 2.5 and count
	 * 3. With only four fields the count stays 1. A count that is not a number is logged and also
	 * left at 1. An amount that is not a number throws NumberFormatException out of this method.
	 */
	public NarReferrerBonusNotification getFromNotificationString(String narReferrerBonusNotificationString) {
		String separator = "~_~_~";
		String[] narReferrerBonusNotifictionStringSplit = narReferrerBonusNotificationString.split(separator);
		NarReferrerBonusNotification narReferrerBonusNotification = null;
		float amount = 0;
		String currencyCode = null;
		String referredId = null;
		String referredNumber = null;
		Integer referralCount = 1;

		// Pieces from split are never null, so the null checks further down always pass and only a
		// zero amount stops creation.
		if (narReferrerBonusNotifictionStringSplit.length >= 4 && narReferrerBonusNotifictionStringSplit.length <= 5) {
			if (narReferrerBonusNotifictionStringSplit.length == 5) {

				String referralCountString = narReferrerBonusNotifictionStringSplit[4];
				try {
					referralCount = Integer.parseInt(referralCountString);
				} catch (NumberFormatException e) {
					Log.e(AlraRelApplication.getLogTag(TAG), "Failed to parse referral count: " + referralCountString);
				}
			}
			amount = Float.parseFloat(narReferrerBonusNotifictionStringSplit[0]);
			currencyCode = narReferrerBonusNotifictionStringSplit[1];
			referredId = narReferrerBonusNotifictionStringSplit[2];
			referredNumber = narReferrerBonusNotifictionStringSplit[3];

			if (amount != 0 && currencyCode != null && referredId != null && referralCount != null) {
				narReferrerBonusNotification = new NarReferrerBonusNotification(amount, currencyCode, referredId, referredNumber, referralCount);
			}
		}
		return narReferrerBonusNotification;
	}

	/**
	 * Looks up a contact only when the application is reachable, the personalized-message flag is
	 * on and no contact has been set yet. Repeat calls therefore keep the first result.
	 */
	private void checkForReferralContact() {
		alraRelApplication = getAlraRelApplication();
		if (alraRelApplication != null && alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.PERSONALIZED_NAR_MESSAGE) && referredContact == null) {
			addressBookManager = alraRelApplication.getAddressBookManager();
			if (addressBookManager != null) {
				this.referredContact = addressBookManager.getContactByPhone(this.referredNumber);
			}
		}
	}

	/**
	 * The service is attached before the lookup so that getAlraRelApplication can reach the
	 * application. The contact is found before the base class runs so that any text built
	 * afterwards can use the contact's name.
	 */
	@Override
	public void broadcastNotification(NotificationIntentService service, boolean forceSinglePNStyle) {
		super.setService(service);
		checkForReferralContact();
		super.broadcastNotification(service, forceSinglePNStyle);
	}

	/**
	 * Returns null for a record that does not parse, so callers must handle a missing
	 * notification. The balance is cleared through the application reached by this parser
	 * instance, not by the new one.
	 */
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		NarReferrerBonusNotification narReferrerBonusNotification = getFromNotificationString(notificationString);

		if (narReferrerBonusNotification == null) {
			return null;
		}
		narReferrerBonusNotification.setService(service);
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		alraRelApplication.clearLastBalanceUpdate();
		return narReferrerBonusNotification;
	}

	/**
	 * An empty or null set counts 0. A single string counts 1 without being parsed, even if its
	 * own count is 3. Otherwise the referral counts of the parsable strings are summed, so records
	 * with counts 3 and 2 give 5, and an unparsable record adds nothing.
	 */
	@Override
	public Integer getNotificationCountFromSavedStrings(Set<String> savedStrings) {
		int itemCount = 0;
		if (savedStrings == null || savedStrings.size() <= 0) {
			return itemCount;
		}
		if (savedStrings.size() == 1) {
			return 1;
		}

		for (String savedString : savedStrings) {
			NarReferrerBonusNotification narReferrerBonusNotification = getFromNotificationString(savedString);
			if (narReferrerBonusNotification != null) {
				itemCount += narReferrerBonusNotification.getReferralCount();
			}
		}
		return itemCount;
	}

	@Override
	public int getNotificationId() {
		return NAR_REFERRER_BONUS_NOTIFICATION_ID;
	}

	/**
	 * Fields are in the order getFromNotificationString reads them, with the count always written
	 * as the fifth field.
	 */
	@Override
	public String getNotificationSaveString() {
		String separator = "~_~_~";
		List<String> datumList = Arrays.asList(Float.toString(getAmount()), getCurrencyCode(), referredId, referredNumber, Integer.toString(referralCount));
		return Strings.joinOn(separator, datumList);
	}

	/**
	 * Each of the four keys below differs from the keys the other notification classes here
	 * return, so their stored data stays apart.
	 */
	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.nar_referee_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.nar_referee_notification_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.nar_referee_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_nar_referee";
	}

	/**
	 * The title always shows this record's amount, formatted by getFormattedAmount.
	 */
	@Override
	public String getNotificationSingleTitle() {
		Resources resources = getAlraRelResources();

		String amountText = getFormattedAmount(getAmount());

		return resources.getString(R.string.notification_nar_referrer_single_title_v2, amountText);
	}

	/**
	 * A count of 3 selects the count-based text with 3 filled in. A count of 1 uses the contact's
	 * display name when a contact was found, and the generic text otherwise.
	 */
	@Override
	public String getNotificationSingleSummary() {
		Resources resources = this.getAlraRelResources();
		String notificationSummary;

		if (referralCount > 1) {
			notificationSummary = resources.getString(R.string.notification_mrmonar_summary_v2, referralCount);
		} else {
			notificationSummary = (referredContact != null)
					? resources.getString(R.string.notification_nar_referrer_single_named_summary_v2, referredContact.getDisplayName())
					: resources.getString(R.string.notification_nar_referrer_single_summary_v2);
		}

		return notificationSummary;
	}

	/**
	 * Follows the same three-way choice as the summary, with the formatted amount also filled in.
	 */
	@Override
	public String getNotificationInboxText() {
		Resources resources = this.getAlraRelResources();
		String inboxText;

		String amountText = getFormattedAmount(getAmount());

		if (referralCount > 1) {
			inboxText = resources.getString(R.string.notification_mrmonar_inbox_text_v2, amountText, referralCount);
		} else {
			inboxText = (referredContact != null)
					? resources.getString(R.string.notification_nar_referrer_inbox_text_named_v2, amountText, referredContact.getDisplayName())
					: resources.getString(R.string.notification_nar_referrer_inbox_text_v2, amountText);
		}
		return inboxText;
	}

	/**
	 * Ignores the totals passed in and repeats the single title, so it shows only this record's
	 * amount.
	 */
	@Override
	public String getNotificationMultipleTitle(float totalReward, int totalItems) {
		return this.getNotificationSingleTitle();
	}

	@Override
	public String getNotificationMultipleSummary(int totalItems) {
		Resources resources = this.getAlraRelResources();
		return resources.getString(R.string.notification_nar_referrer_multiple_summary_v2, totalItems);
	}

	@Override
	public String getNotificationInfo(int totalItems) {
		return "";
	}

	/**
	 * Clears the last balance update, then sets the auto-refresh preference so the home screen
	 * refreshes when it resumes after the tap.
	 */
	@Override
	public void showSystemNotification(int totalItems) {
		NotificationIntentService service = this.getService();
		AlraRelApplication alraRelApplication = this.getAlraRelApplication();
		alraRelApplication.clearLastBalanceUpdate();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		Resources resources = this.getAlraRelResources();

		NotificationCompat.Builder notificationBuilder = service.getBuilder();
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);

		Intent resultIntent = new Intent(this.getService(), HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		resultIntent.putExtra("notification_source", "NarReferrerBonusNotification");
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_nar_referrer_bonus));
		this.getAlraRelApplication().getSharedPreferences().edit().putBoolean("com.alrarel.app.auto_refresh_on_resume", true).apply();
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
		// pending intent instead of creating another.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = notificationBuilder.build();
		// Adds only-alert-once to the flags the builder set, so re-posting under the same id does
		// not sound or vibrate again while the notification is still shown.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// The id is fixed for this type, so a new bonus replaces the notification already shown.
		notificationManager.notify(this.getNotificationId(), notification);

		alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_nar_referrer_bonus));
	}
}
