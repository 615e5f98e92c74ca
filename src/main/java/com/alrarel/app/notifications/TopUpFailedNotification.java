/*
 * Represents a failed airtime top-up as a notification keyed by phone number and airtime id, which
 * it writes to and rebuilds from one delimited save string. The text getters load localized
 * strings from the service's application resources, so setService must have been called before any
 * of them or showSystemNotification runs. showSystemNotification builds a tap action that opens
 * HomeActivity, posts under a fixed id, then records a display event on the client tagged with the
 * airtime id.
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
import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class TopUpFailedNotification extends AlraRelNotification {
	public static final String TAG = TopUpFailedNotification.class.getSimpleName();
	
	public TopUpFailedNotification(String phoneNumber, String airTimeId) {
		this.setPhoneNumber(phoneNumber);
		this.setNotificationItemId(airTimeId);
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		String[] tempSplit;
		String phoneNumber, airTimeId;
		// Rebuilds an instance from a string made by getNotificationSaveString, e.g. "P~_~_~X"
		// splits into phone "P" and id "X". The delimiter holds no regex metacharacters, so split
		// matches it literally; a string without it, or with an empty last field (split drops
		// trailing empty fields), makes tempSplit[1] throw ArrayIndexOutOfBoundsException.
		tempSplit = notificationString.split("~_~_~");
		phoneNumber = tempSplit[0];
		airTimeId = tempSplit[1];
		AlraRelNotification notification = new TopUpFailedNotification(phoneNumber, airTimeId);
		// The rebuilt object needs the service before any resource-based getter is called on it.
		notification.setService(service);
		return notification;
	}

	@Override
	public int getNotificationId() {
		// One fixed id per type means each newly posted failure replaces the one already shown
		// instead of stacking.
		return TOP_UP_FAILED_NOTIFICATION_ID;
	}

	@Override
	public String getNotificationSaveString() {
		// Field order here must match the indices read back in createNotification.
		List<String> list = Arrays.asList(this.getPhoneNumber(), this.getNotificationItemId());
		return Strings.joinOn("~_~_~", list);
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		// The four key strings differ from those of the other notification types, keeping each
		// type's stored state apart.
		return "com.alrarel.app.top_up_failed_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.top_up_failed_notification_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_top_up_failed_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_top_up_failed";
	}

	@Override
	public String getNotificationSingleTitle() {
		Resources res = this.getService().getApplication().getResources();
		
		return res.getString(R.string.notification_single_transaction_failed_title_v2);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources res = this.getService().getApplication().getResources();
		
		String singleSummary = null;
		
		String formattedAmount = this.getFormattedAmount(this.getAmount());
		// When the formatted amount is null, a bad-notification event is counted and null is
		// returned; otherwise the text is built from the phone number alone, reusing the
		// multiple-failure big-text string.
		if (formattedAmount == null) {
			getAlraRelApplication().getAlraRelClient().count(getAlraRelResources().getString(R.string.k2_bad_topup_notification));
		} else {
			singleSummary = res.getString(R.string.notification_multiple_transaction_failed_big_text_v2, this.getPhoneNumber());
		}
		
		return singleSummary;
	}

	@Override
	public String getNotificationInboxText() {
		Resources res = this.getService().getApplication().getResources();
		
		return res.getString(R.string.notification_multiple_transaction_failed_big_text_v2, this.getPhoneNumber());
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int count) {
		Resources res = this.getService().getApplication().getResources();
		
		// Amount and count are ignored, so this title is the same as the single title.
		return res.getString(R.string.notification_single_transaction_failed_title_v2);
	}

	@Override
	public String getNotificationMultipleSummary(int count) {
		Resources res = this.getService().getApplication().getResources();
		
		return res.getString(R.string.notification_single_transaction_failed_text_v2);
	}
	
	@Override
	public String getNotificationInfo(int count) {
		Resources res = this.getService().getApplication().getResources();
		
		// The count is passed as the format argument of the info string.
		return res.getString(R.string.notification_multiple_transaction_info, count);
	}
	
	@Override
	public void showSystemNotification(int count) {
		NotificationIntentService service = this.getService();
		String airTimeId = this.getNotificationItemId();
		
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		Client alraRelClient = alraRelApplication.getAlraRelClient();
		Resources alraRelApplicationResources = alraRelApplication.getResources();
			
		NotificationCompat.Builder builder = service.getBuilder();
		Intent resultIntent;
		resultIntent = new Intent(service, HomeActivity.class);	
		// The extras tell HomeActivity which notification type launched it and carry the
		// k3_topup_failed string.
		resultIntent.putExtra("notification_source", TopUpFailedNotification.class.getSimpleName());
		resultIntent.putExtra("notification_key3", alraRelApplicationResources.getString(R.string.k3_topup_failed));
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		// addParentStack puts AccountActivity's declared parent activities beneath HomeActivity in
		// the synthesized back stack.
		stackBuilder.addParentStack(AccountActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		Notification notification = builder.build();
		// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
		// dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(this.getNotificationId(), notification);
		
		// The display is counted only after notify returns, tagged with the airtime id.
		alraRelClient.count(alraRelApplicationResources.getString(R.string.k2_gcm_notification_display), alraRelApplicationResources.getString(R.string.k3_display_top_up_failed), airTimeId);
	}

}
