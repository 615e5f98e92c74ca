/*
 * Push-message intents are turned into app notifications on the IntentService worker thread.
 * onHandleIntent loads the application and its shared preferences into fields and asks GCM for the
 * message type. GCM messages go through handleGCMMessage, which checks the message's member id
 * against the stored ids; non-GCM intents that carry a message_key go straight to handleMessage.
 * handleMessage maps message_key to a GCMMessageTypes constant and builds the matching
 * notification from the extras, while countFailedIntent reports rejected messages through the
 * app's client. Both handlers read fields set by onHandleIntent or setUpForTest, so one of those
 * must run first.
 */
package com.alrarel.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.appboy.Appboy;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.notifications.AppReminderNotification;
import com.alrarel.app.notifications.CPOCompletionNotification;
import com.alrarel.app.notifications.CalendarInProgressActionUnlockNotification;
import com.alrarel.app.notifications.CalendarInProgressUninstallNotification;
import com.alrarel.app.notifications.DUOCompensationNotification;
import com.alrarel.app.notifications.DUOReminderNotification;
import com.alrarel.app.notifications.EIOCompletionNotification;
import com.alrarel.app.notifications.EUOCompletionNotification;
import com.alrarel.app.notifications.MemberMessageNotification;
import com.alrarel.app.notifications.NarReferreeJoinedNotification;
import com.alrarel.app.notifications.NarReferrerBonusNotification;
import com.alrarel.app.notifications.OfferCompleteNotification;
import com.alrarel.app.notifications.ReengagementNotification;
import com.alrarel.app.notifications.ReferralBlockedSameDeviceNotification;
import com.alrarel.app.notifications.RegistrationReminderNotification;
import com.alrarel.app.notifications.TopUpFailedNotification;
import com.alrarel.app.notifications.TopUpSuccessNotification;
import com.alrarel.app.notifications.TopupAvailableNotification;
import com.alrarel.app.receivers.GoogleCloudMessagingReceiver;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

public class NotificationIntentService extends IntentService {

	private static final String TAG = NotificationIntentService.class.getSimpleName();
	AlraRelApplication mApplication;
	SharedPreferences sharedPreferences;

	/**
	 * The builder is created once per service instance and exposed unchanged through getBuilder;
	 * nothing in this class configures it.
	 */
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

	
	public NotificationIntentService() {
		super(NotificationIntentService.class.getSimpleName());

		// With redelivery on, if the process dies before onHandleIntent returns, the system
		// restarts the service and delivers the same intent again.
		setIntentRedelivery(true);
	}

	public NotificationCompat.Builder getBuilder() {
		return mBuilder;
	}

	/**
	 * Uses m-cent client to submit a count for a failed intent with provided messageKey and errorMessage
	 * @param messageKey
	 * @param errorMessage
	 */
	public void countFailedIntent(String messageKey, int errorMessage, Bundle extras){
		// The failure is counted under the notification-display error category with the raw key
		// and the resolved text of errorMessage, which must be a string resource id. For member
		// messages, the notification is rebuilt only to read its message id, and a second
		// failed-delivery count is sent, stamped with the current time in milliseconds. An empty
		// key matches no type, so it produces only the first count.
		Resources resource = mApplication.getResources();
		String errorMessageString = resource.getString(errorMessage);
		Client alraRelClient = mApplication.getAlraRelClient();
		alraRelClient.count(
				resource.getString(R.string.k2_gcm_notification_display),
				resource.getString(R.string.k3_error),
				messageKey,
				errorMessageString);

		GCMMessageTypes messageType = GCMMessageTypes.toMessageType(messageKey);
		if (GCMMessageTypes.MEMBER_MESSAGE_NOTIFICATION.equals(messageType)) {
			MemberMessageNotification failedMessageNotification = new MemberMessageNotification
					(extras.getString("message"),
							extras.getString("gcm_title"),
							extras.getString("message_id"));

			alraRelClient.count(resource.getString(R.string.k2_pn_experiment),
					resource.getString(R.string.k3_pn_failed_to_deliver),
					String.valueOf(System.currentTimeMillis()),
					failedMessageNotification.getMessageId());
		}

		String failedIntentSummary = messageKey + ':' + errorMessageString;
	}

	/**
	 * GoogleCloudMessaging reports ordinary data messages with the type "gcm"; any other type,
	 * including null, takes the non-GCM path.
	 */
	private boolean isMessageFromGCM(String messageType){
		return "gcm".equals(messageType);
	}


	/**
	 * Handles push messages from GCM
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled on the worker thread one at a time. The finally block releases the
		// wakeful hold for this intent even when a handler throws, for example on a missing
		// numeric extra.
		if (intent != null) {
			try {
			Bundle extras = intent.getExtras();
			if (extras != null && !extras.isEmpty()) {
				String messageKey = null;
				// Both fields are reassigned on every message with extras, replacing anything set
				// by setUpForTest.
				mApplication = (AlraRelApplication) this.getApplication();
				sharedPreferences = mApplication != null ? mApplication.getSharedPreferences() : null;
				messageKey = extras.getString("message_key");
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				String messageType = gcm.getMessageType(intent);
				if (isMessageFromGCM(messageType)) {
					handleGCMMessage(messageKey, extras);
				} else if (messageKey != null){
					handleMessage(messageKey, extras);
				}
			}
			} finally {
				GoogleCloudMessagingReceiver.completeWakefulIntent(intent);
			}
		}
	}

	/**
	 * Handles gcm message type
	 * @param messageKey
	 * @param extras
	 */
	public void handleGCMMessage(String messageKey, Bundle extras){
		/* Ensures display of GCM push to the right user */
		if (Strings.isBlank(messageKey)) {
			countFailedIntent("", R.string.no_message_key, extras);
		} else {
			// The checks run in order. With no stored member id, the message is rejected. A match
			// with the stored id shows the notification. A match with the previous member id shows
			// it and also counts it. Anything else is counted as a mismatch, and only daily
			// check-ins are passed on. For example, stored id "7", last id "5" and message id "5"
			// show the notification and count last_logged_in_user. A missing member_id extra is
			// null, equals neither stored id, and falls to the mismatch branch.
			String messageMemberId = extras.getString("member_id");
			String lastMemberId = sharedPreferences.getString("com.alrarel.app.last_member_id", "");
			String memberId = sharedPreferences.getString("com.alrarel.app.id", "");

			if (Strings.isBlank(memberId)) {
				countFailedIntent(messageKey, R.string.no_member_id, extras);
			} else if (memberId.equals(messageMemberId)) {
				handleMessage(messageKey, extras);
			} else if (lastMemberId.equals(messageMemberId)) {
				handleMessage(messageKey, extras);
				countFailedIntent(messageKey, R.string.last_logged_in_user, extras);
			} else if (!memberId.equals(messageMemberId)) {
				GCMMessageTypes messageType = GCMMessageTypes.toMessageType(messageKey);
				if (GCMMessageTypes.DAILY_CHECKINS.equals(messageType)) {
					handleMessage(messageKey, extras);
				}
				countFailedIntent(messageKey, R.string.mismatched_member_id, extras);
			}
		}
	}

	/**
	 * Handles the messages
	 * @param messageKey
	 * @param extras
	 */
	public void handleMessage(String messageKey, Bundle extras){

		// Check the type of message we received and do the right thing with it
		GCMMessageTypes messageType = GCMMessageTypes.toMessageType(messageKey);
		// toMessageType returns null for an unknown or null key. Calling equals on the constants
		// keeps that from throwing and lets such keys fall through every branch without a
		// notification.
		if (GCMMessageTypes.CPI_OFFER_COMPLETE.equals(messageType)) {
			// Float.parseFloat throws if amount is missing or not numeric, and the exception
			// leaves this method before any notification is broadcast.
			OfferCompleteNotification notification = new OfferCompleteNotification(
					extras.getString("app_title"),
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("offer_id")
			);
			notification.broadcastNotification(this);

			// This was the users first download
			String personalizedFirstDownloadKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.first_download_completed");
			// The flag is read and written under the key from personalizedPrefKey, so
			// first_app_download is logged once per such key; apply writes it asynchronously.
			if (!sharedPreferences.getBoolean(personalizedFirstDownloadKey, false)) {
				Appboy.getInstance(mApplication).logCustomEvent("first_app_download");
				sharedPreferences.edit().putBoolean(personalizedFirstDownloadKey, true).apply();

			}

		} else if (GCMMessageTypes.TOPUP_CALLBACK.equals(messageType)) {
			// Clear the last transaction list refresh
			if (mApplication != null) {
				// The refresh marker is cleared for every top-up callback, whatever its status,
				// provided the application is set.
				SharedPreferenceManager.clearSharedPreference("com.alrarel.app.last_transaction_list_refresh");
			}
			String airTimeId = extras.getString("airtime_id");
			String status = extras.getString("status");

			if(airTimeId == null){
				airTimeId = "no_airtime_id";
			}
			// A status other than success or failed, or no status at all, shows no notification.
			if (status != null && status.equals("success")) {
				TopUpSuccessNotification notification = new TopUpSuccessNotification(
						Float.parseFloat(extras.getString("amount")),
						extras.getString("currency_code"),
						extras.getString("phone_number"),
						airTimeId
				);
				notification.broadcastNotification(this);

				String personalizedFirstTopUpKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.first_topup_completed");
				if (!sharedPreferences.getBoolean(personalizedFirstTopUpKey, false)) {
					Appboy.getInstance(mApplication).logCustomEvent("first_topup");
					sharedPreferences.edit().putBoolean(personalizedFirstTopUpKey, true).apply();
				}
			}
			if (status != null && status.equals("failed")) {
				TopUpFailedNotification notification = new TopUpFailedNotification(
						extras.getString("phone_number"),
						airTimeId
				);
				notification.broadcastNotification(this);
			}
		} else if (GCMMessageTypes.NAR_REFERRER_BONUS.equals(messageType)) {
			// The count defaults to 1 when referral_count is missing or blank; a non-numeric value
			// throws NumberFormatException.
			Integer referralCount = 1;
			String receivedReferralCount = extras.getString("referral_count");
			if (!Strings.isBlank(receivedReferralCount)) {
				referralCount = Integer.parseInt(receivedReferralCount);
			}
			NarReferrerBonusNotification notification = new NarReferrerBonusNotification(
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("referred_id"),
					extras.getString("referred_phone"),
					referralCount
			);
			notification.broadcastNotification(this);

			// This was the users first referral
			String personalizedFirstReferralKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.first_referral_completed");
			if (!sharedPreferences.getBoolean(personalizedFirstReferralKey, false)) {
				Appboy.getInstance(mApplication).logCustomEvent("first_referral");
				sharedPreferences.edit().putBoolean(personalizedFirstReferralKey, true).apply();
			}
		} else if (GCMMessageTypes.NAR_JOINED_MSG.equals(messageType)) {
			NarReferreeJoinedNotification notification = new NarReferreeJoinedNotification(
					extras.getString("referred_id"),
					extras.getString("referred_phone_number")
			);
			notification.broadcastNotification(this);
		} else if (GCMMessageTypes.EIO_COMPLETION.equals(messageType)) {
			// number_of_days must be present and an integer string, because Integer.parseInt
			// rejects null.
			EIOCompletionNotification notification = new EIOCompletionNotification(
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("app_title"),
					extras.getString("offer_id"),
					Integer.parseInt(extras.getString("number_of_days"))
			);
			notification.broadcastNotification(this);
		} else if (GCMMessageTypes.EUO_COMPLETION.equals(messageType)) {
			EUOCompletionNotification notification = new EUOCompletionNotification(
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("app_title"),
					extras.getString("offer_id"),
					Integer.parseInt(extras.getString("required_usage_count")),
					Integer.parseInt(extras.getString("within_number_of_days"))
			);
			notification.broadcastNotification(this);
		} else if (GCMMessageTypes.CPO_COMPLETION.equals(messageType)) {
			CPOCompletionNotification notification = new CPOCompletionNotification(
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("app_title"),
					extras.getString("offer_id"),
					extras.getString("cpo_id")
			);
			notification.broadcastNotification(this);
		} else if (GCMMessageTypes.DUO_COMPENSATION_NOTIFICATION.equals(messageType)) {
			DUOCompensationNotification notification = new DUOCompensationNotification(
					Float.parseFloat(extras.getString("amount")),
					extras.getString("currency_code"),
					extras.getString("offer_id"),
					extras.getString("app_title"),
					extras.getString("notification_type")
			);
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.DUO_REMINDER_NOTIFICATION.equals(messageType)) {
			DUOReminderNotification notification = new DUOReminderNotification(
					extras.getString("app_title"),
					extras.getString("offer_id"),
					extras.getString("currency_code")
			);
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.TOPUP_AVAILABLE.equals(messageType)) {
			TopupAvailableNotification notification = new TopupAvailableNotification(
					Float.parseFloat(extras.getString("min_top_up_amount")),
					extras.getString("currency_code")
			);
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.REENGAGEMENT_NOTIFICATION.equals(messageType)) {
			// Absent extras become empty strings here, so this branch never fails on missing data.
			ReengagementNotification notification = new ReengagementNotification(
					extras.getString("date", ""),
					extras.getString("notification_title", ""),
					extras.getString("notification_body", ""));
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.REFERRAL_BLOCKED_SAME_DEVICE.equals(messageType)) {
			String phoneNumber = extras.getString("referred_phone");
			ReferralBlockedSameDeviceNotification notification =
					new ReferralBlockedSameDeviceNotification(phoneNumber);
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.APP_REMINDER_NOTIFICATION.equals(messageType)) {
			// timestamp_start and compensation_amount default to "0" when absent, so only
			// malformed values throw; timestamp_start must also fit in an int.
			AppReminderNotification notification = new AppReminderNotification(
					extras.getString("member_id"),
					extras.getString("campaign_id"),
					extras.getString("offer_id"),
					extras.getString("primary_offer_id"),
					extras.getString("android_package_id"),
					Integer.parseInt(extras.getString("timestamp_start", "0")),
					Float.parseFloat(extras.getString("compensation_amount", "0")),
					extras.getString("compensation_currency_code"),
					extras.getString("suggestion_text"));
			notification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.MEMBER_MESSAGE_NOTIFICATION.equals(messageType)) {
			MemberMessageNotification memberMessageNotification = new MemberMessageNotification(
					extras.getString("message"),
					extras.getString("gcm_title"),
					extras.getString("message_id"));
			memberMessageNotification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.CALENDAR_IN_PROGRESS_UNLOCKED_ACTION_NOTIFICATION.equals(messageType)){
			// Unlike the other branches, earn_amount and epoch_day are read as typed double and
			// long extras, which yield 0 when absent instead of throwing.
			CalendarInProgressActionUnlockNotification calendarInProgressUnlockedNotification = new CalendarInProgressActionUnlockNotification(extras.getString("offer_id"),
					extras.getDouble("earn_amount"),
					extras.getString("app_name"),
					extras.getString("duo_usage_amount"),
					extras.getString("cpo_directive"),
					extras.getLong("epoch_day"),
					extras.getString("package_id"));
			calendarInProgressUnlockedNotification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.CALENDAR_IN_PROGRESS_UNINSTALL_NOTIFICATION.equals(messageType)) {
			CalendarInProgressUninstallNotification calendarInProgressUninstallNotification = new CalendarInProgressUninstallNotification(extras.getString("package_id"),
					extras.getString("title"));
			calendarInProgressUninstallNotification.broadcastNotification(this, true);
		} else if (GCMMessageTypes.REGISTRATION_REMINDER_NOTIFICATION.equals(messageType)) {
			new RegistrationReminderNotification(extras.getString("alert_type")).broadcastNotification(this, true);
		}

	}

	/**
	 * Setting the mApplication and sharedPreferences for testing
	 * @param application
	 * @param sharedPreferences
	 */
	public void setUpForTest(AlraRelApplication application, SharedPreferences sharedPreferences){
		// Tests can call handleMessage or handleGCMMessage directly after this, since
		// onHandleIntent would overwrite both fields.
		mApplication = application;
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * The constants map message_key wire strings to message kinds; toString returns the wire
	 * string, not the constant name.
	 */
	private enum GCMMessageTypes {

		CPI_OFFER_COMPLETE("cpi_offer_complete"),
		TOPUP_CALLBACK("topup_callback"),
		KRAKEN_ACTIVATION_MESSAGES("kraken_activation_messages"),
		NAR_REFERRER_BONUS("nar_referrer_bonus"),
		EIO_COMPLETION("eio_completion"),
		EUO_COMPLETION("euo_completion"),
		CPO_COMPLETION("cpo_completion"),
		DAILY_CHECKINS("daily_checkins"),
		ALRAREL_REWARD_BONUS("alrarel_reward_bonus"),
		DUO_COMPENSATION_NOTIFICATION("duo_compensation_notification"),
		DUO_REMINDER_NOTIFICATION("duo_reminder_notification"),
		NAR_JOINED_MSG("nar_joined_msg"),
		REENGAGEMENT_NOTIFICATION("reengagement_notification"),
		TOPUP_AVAILABLE("topup_available"),
		REFERRAL_BLOCKED_SAME_DEVICE("referral_blocked_same_device"),
		CONNECTION_JOINED_ALRAREL("connection_joined_alrarel"),
		APP_REMINDER_NOTIFICATION("app_reminder_notification"),
		MEMBER_MESSAGE_NOTIFICATION("member_message_notification"),
		CALENDAR_IN_PROGRESS_UNLOCKED_ACTION_NOTIFICATION("calendar_in_progress_unlocked_action_notification"),
		/**
		 * This value is matched case-insensitively like all others, so the key in any letter case
		 * selects this type.
		 */
		CALENDAR_IN_PROGRESS_UNINSTALL_NOTIFICATION("CalendarInProgressUninstallNotification"),
		REGISTRATION_REMINDER_NOTIFICATION("registration_reminder_notification");

		private String name;
		GCMMessageTypes(String name){
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * The lookup is a linear case-insensitive scan where the first match wins; null or
		 * unmatched input returns null, which handleMessage treats as no notification.
		 */
		public static GCMMessageTypes toMessageType(String value) {
			if (value != null) {
				for (GCMMessageTypes type: GCMMessageTypes.values()) {
					if (value.equalsIgnoreCase(type.name)) {
						return type;
					}
				}
			}
			return null;
		}
	}

}
