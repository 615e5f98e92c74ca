/*
 * Builds and posts a notification saying that an app tied to an in-progress offer was uninstalled,
 * and saves the package id and app title as a two-field delimited string. createNotification
 * rebuilds an instance from that string and attaches the service that the title, summary and
 * display methods read. The system notification is posted only while the seen-new preference flag
 * is false, and each post is followed by an uninstall count.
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
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class CalendarInProgressUninstallNotification extends AlraRelNotification {
	public static final String TAG = "CalendarInProgressUninstallNotification";
	private String packageId;
	private String title;
	
	/**
	 * A blank argument, as judged by Strings.isBlank, leaves its field null.
	 */
	public CalendarInProgressUninstallNotification(String packageId, String title) {
		if (!Strings.isBlank(packageId)) {
			this.packageId = packageId;
		}
		if (!Strings.isBlank(title)) {
			this.title = title;
		}
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String saveString) {
		// With no limit argument, split drops trailing empty fields, so the saved string must hold
		// a non-empty title for splitString[1] to exist.
		String[] splitString = saveString.split("~_~_~");
        String packageId = splitString[0];
        String title = splitString[1];
        
        AlraRelNotification notification = new CalendarInProgressUninstallNotification(packageId, title);
        notification.setService(service);
        return notification;
	}

	@Override
	public int getNotificationId() {
		// The id is fixed, so a new post replaces an earlier uninstall notification that is still
		// shown.
		return 34;
	}

	@Override
	public String getNotificationSaveString() {
		List<String> list = Arrays.asList(packageId, title);
        return Strings.joinOn("~_~_~", list);
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.calendarized_in_progress_uninstall_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.calendarized_in_progress_uninstall_notification_save_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return null;
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_calendarized_in_progress_uninstall";
	}        

	@Override
	public String getNotificationInboxText() {
		return "";
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int count) {
		return "";
	}

	@Override
	public String getNotificationMultipleSummary(int count) {
		return "";
	}

	@Override
	public String getNotificationInfo(int count) {
		return "";
	}
	
	@Override
	public String getNotificationSingleTitle() {
		Resources r = getService().getApplication().getResources();
		return r.getString(R.string.in_progress_app_uninstalled);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources r = getService().getApplication().getResources();
		// The saved app title is formatted into the detail string resource.
		return r.getString(R.string.in_progress_app_uninstalled_detail, title);
	}
	
	@Override
	public void showSystemNotification(int count) {
		NotificationIntentService service = getService();
		AlraRelApplication app = (AlraRelApplication)service.getApplication();
		SharedPreferences preferences = app.getSharedPreferences();
		
		if (!preferences.getBoolean(getNotificationSeenNewPreferenceKey(), false)) {
		
            NotificationCompat.Builder builder  = service.getBuilder();
            
            Intent intent = new Intent(service, HomeActivity.class);
            // Only the source tag is attached, so a tap opens HomeActivity with no offer or
            // package extras.
            intent.putExtra("notification_source", TAG);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(intent);

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            
            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so the notification is
            // dismissed when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(getNotificationId(), notification);
            Client client = app.getAlraRelClient();
            // Counts one uninstall event for the package id under the current session id.
            client.count(client.getSessionId(), app.getString(R.string.k1_calendar_in_progress_gcm), 1, app.getString(R.string.k2_un_install), packageId);
		}
	}
}
