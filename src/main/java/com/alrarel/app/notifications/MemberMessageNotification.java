/*
 * Push notification carrying a member message, with a title, a body and a message id. Its save
 * string joins message and title with DELIMITER, and createNotification splits it back, leaving
 * the id null. showSystemNotification posts a notification whose tap opens HomeActivity with the
 * message id. It then reports the display through two client count calls. The multiple-style
 * title, summary, info and inbox texts are all empty strings.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

public class MemberMessageNotification extends AlraRelNotification {
    public static final String TAG = MemberMessageNotification.class.getSimpleName();
	private String title;
	private String message;
	private String messageId;
	/**
	 * Message comes before title in the arguments, matching the field order of the save string.
	 */
	public MemberMessageNotification(String message, String title, String messageId) {
		this.title = title;
		this.message = message;
		this.messageId = messageId;
	}
	
	/**
	 * Reads fields by position: 0 is the message, 1 is the title. The save string holds no message
	 * id.
	 */
	public AlraRelNotification createNotification(NotificationIntentService service, String string) {
		String[] fields = string.split(DELIMITER);
		AlraRelNotification notification = new MemberMessageNotification(fields[0], fields[1], null);
		notification.setService(service);
		return notification;
	}

	@Override
	public int getNotificationId() {
		return MEMBER_MESSAGE_NOTIFICATION_ID;
	}
	
	/**
	 * Unlike the base version this has no null check on the service, so setService or a broadcast
	 * must come first.
	 */
	@Override
	public AlraRelApplication getAlraRelApplication() {
		return (AlraRelApplication) getService().getApplication();
	}
	
	@Override
	public String getNotificationSaveString() {
		// Field order is message then title; createNotification reads fields 0 and 1 in this
		// order.
		List<String> list = Arrays.asList(message, title);
		return Strings.joinOn(DELIMITER, list);
	}
	
	public String getMessageId() {
		return this.messageId;
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.member_message_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.member_message_notification_save_strings";
	}
	
	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.new_member_message_notification_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_new_member_message_notification";
	}

	@Override
	public String getNotificationSingleTitle() {
		return this.title;
	}

	@Override
	public String getNotificationSingleSummary() {
		return this.message;
	}

	@Override
	public String getNotificationInfo(int notificationCount) {
		return "";
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int notificationCount) {
		return "";
	}

	@Override
	public String getNotificationMultipleSummary(int notificationCount) {
		return "";
	}

	@Override
	public String getNotificationInboxText() {
		return "";
	}

	@Override
	public void showSystemNotification(int notificationCount) {
		NotificationIntentService service = getService();
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
				
		String transactionId = this.getNotificationItemId();
		
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
        Client alraRelClient = alraRelApplication.getAlraRelClient();
		
		NotificationCompat.Builder builder =
				service.getBuilder();
		
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        Intent intent = new Intent(getService(), HomeActivity.class);
        intent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);
        intent.putExtra("notification_source", "MemberMessageNotification");
        intent.putExtra("notification_key3", alraRelApplication.getString(R.string.k3_member_message)); 
        intent.putExtra("message_id", messageId); 
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT: an existing matching pending intent is kept
        // with its extras replaced, so a tap delivers the latest message id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        
        Notification notification = builder.build();
		// Assigning replaces every flag build() set with auto-cancel alone, so tapping the
		// notification removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Posted under the fixed id, so a new member message replaces the one already shown.
		notificationManager.notify(getNotificationId(), notification);
		// The first count records a view with the current time and message id. The second records
		// the display with the notification item id, which stays null unless setNotificationItemId
		// was called.
		alraRelClient.count(alraRelApplication.getString(R.string.k2_pn_experiment), alraRelApplication.getString(R.string.k3_pn_view), String.valueOf(System.currentTimeMillis()), messageId);
		alraRelClient.count(alraRelApplication.getString(R.string.k2_gcm_notification_display), alraRelApplication.getString(R.string.k3_member_message), transactionId);
		
	}
}
