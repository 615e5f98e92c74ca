/*
 * Represents a successful airtime top-up carrying amount, currency code, phone number and airtime
 * id, serialized to and rebuilt from a four-field delimited string. Text getters read localized
 * strings from the service's application resources, so setService must come first.
 * showSystemNotification posts under a fixed id and counts the display only while the seen-new
 * preference reads false; when it posts, it also writes the two post-top-up prompt preferences.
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

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class TopUpSuccessNotification extends AlraRelNotification {
	public static final String TAG = TopUpSuccessNotification.class.getSimpleName();
	
	public TopUpSuccessNotification(float amount, String currencyCode,
			String phoneNumber, String airTimeId) {
		this.setAmount(amount);
		this.setCurrencyCode(currencyCode);
		this.setPhoneNumber(phoneNumber);
		this.setNotificationItemId(airTimeId);
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		String[] tempSplit;
		float amount;
		String currencyCode, phoneNumber, airTimeId;
		tempSplit = notificationString.split("~_~_~");
		// Parts are read by position in the order getNotificationSaveString writes them, e.g.
		// "5.0~_~_~C~_~_~P~_~_~X" gives amount 5.0, currency "C", phone "P", id "X". A non-numeric
		// first part makes parseFloat throw NumberFormatException, and fewer than four parts make
		// the index reads throw ArrayIndexOutOfBoundsException.
		amount = Float.parseFloat(tempSplit[0]);
		currencyCode = tempSplit[1];
		phoneNumber = tempSplit[2];
		airTimeId = tempSplit[3];
		AlraRelNotification notification = new TopUpSuccessNotification(amount, currencyCode, phoneNumber, airTimeId);
		notification.setService(service);
		return notification;
	}

	@Override
	public int getNotificationId() {
		return TOP_UP_SUCCESS_NOTIFICATION_ID;
	}

	@Override
	public String getNotificationSaveString() {
		// Float.toString yields text that parseFloat reads back to the same value, so 12.5f saves
		// as "12.5" and returns as 12.5.
		List<String> list = Arrays.asList(Float.toString(this.getAmount()), this.getCurrencyCode(), this.getPhoneNumber(), this.getNotificationItemId());
		return Strings.joinOn("~_~_~", list);
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.top_up_success_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.top_up_success_notification_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_top_up_success_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_top_up_success";
	}

	@Override
	public String getNotificationSingleTitle() {
		Resources res = this.getService().getApplication().getResources();
		
		return res.getString(R.string.notification_single_transaction_success_title_v2);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources res = this.getService().getApplication().getResources();
		
		String formattedAmount = this.getFormattedAmount(this.getAmount());
		
		// The formatted amount and the phone number are the two format arguments of the success
		// text, in that order.
		return res.getString(R.string.notification_single_transaction_success_text_v2, formattedAmount, this.getPhoneNumber());
	}

	@Override
	public String getNotificationInboxText() {
		// Inbox lines reuse the single summary, so each entry shows its own amount and phone
		// number.
		return getNotificationSingleSummary();
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int count) {
		Resources res = this.getService().getApplication().getResources();
		
		// Amount and count are ignored; the title matches the single-notification title.
		return res.getString(R.string.notification_single_transaction_success_title_v2);
	}

	@Override
	public String getNotificationMultipleSummary(int count) {
		Resources res = this.getService().getApplication().getResources();
		// The count argument is not used in this summary.
		return res.getString(R.string.notification_multiple_transaction_success_text_v2);
	}
	
	@Override
	public String getNotificationInfo(int count) {
		Resources res = this.getService().getApplication().getResources();
		return res.getString(R.string.notification_multiple_transaction_info, count);
	}
	
	@Override
	public void showSystemNotification(int count) {
		NotificationIntentService service = this.getService();
		String airTimeId = this.getNotificationItemId();
		
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		SharedPreferences mPreferences = alraRelApplication.getSharedPreferences();
		Resources alraRelApplicationResources = alraRelApplication.getResources();
		
		// The preference defaults to false, so the notification is shown unless the seen-new key
		// holds true; when it does, nothing is posted, counted or written.
		if (!mPreferences.getBoolean(this.getNotificationSeenNewPreferenceKey(), false)) {
			NotificationCompat.Builder builder = service.getBuilder();
			Intent resultIntent;
				resultIntent = new Intent(service, HomeActivity.class);
			resultIntent.putExtra("notification_source", TopUpSuccessNotification.class.getSimpleName());
			resultIntent.putExtra("notification_key3", alraRelApplicationResources.getString(R.string.k3_topup_success));
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
			// Unlike the failure type, the back stack is built from HomeActivity's own declared
			// parents.
			stackBuilder.addParentStack(HomeActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);
			
			Notification notification = builder.build();
			
			NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id makes a new success notification replace the one already shown.
			mNotificationManager.notify(this.getNotificationId(), notification);
			
			// The display is counted with the airtime id only on the path that actually posted.
			alraRelClient.count(alraRelApplicationResources.getString(R.string.k2_gcm_notification_display), alraRelApplicationResources.getString(R.string.k3_display_top_up_success), airTimeId);
			
			this.getAlraRelApplication();
			
			// Each prompt key is personalized by SharedPreferenceManager, and it is written true
			// only when the read, defaulting to true, already yields true; a stored false is left
			// unchanged.
			if (mPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_nar_prompt_post_topup_success"), true)) {
				mPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_nar_prompt_post_topup_success"), true).apply();
			}

			if (mPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_review_prompt_post_topup_success"), true)) {
				mPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_review_prompt_post_topup_success"), true).apply();
			}
		}
	}

}
