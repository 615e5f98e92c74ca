/*
 * Notification that a referred person has joined, identified by a referral id and a phone number.
 * Titles resolve the phone number to an address-book display name, and that lookup also caches the
 * matched Contact on the instance. showSystemNotification posts only when such a contact was
 * found, opening the activity feed in HomeActivity through showNotification. showNotification also
 * sets the auto-refresh-on-resume preference and counts the display through the client.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.model.Contact;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.List;

public class NarReferreeJoinedNotification extends AlraRelNotification {
    public static final String TAG = NarReferreeJoinedNotification.class.getSimpleName();
	/**
	 * Set by getContactNameFromPhoneNumber; while it is null showSystemNotification posts nothing.
	 */
	protected String referredId;
	protected String referredPhoneNumber;
	protected Contact referredContact;

	public NarReferreeJoinedNotification(String refId, String refPhoneNumber) {
		referredId = refId;
		referredPhoneNumber = refPhoneNumber;
	}
	
	public String getReferredId() {
		return referredId;
	}

	public String getReferredPhoneNumber() {
		return referredPhoneNumber;
	}

	public void setReferredId(String id) {
		this.referredId = id;
	}

	public void setReferredPhoneNumber(String pn) {
		this.referredPhoneNumber = pn;
	}

	/**
	 * Looks the number up on every call and overwrites referredContact with the result, null when
	 * no contact matches; returns the display name or null.
	 */
	public String getContactNameFromPhoneNumber() {
		AlraRelApplication application = getAlraRelApplication();
		referredContact = application.getAddressBookManager().getContactByPhone(referredPhoneNumber);

		String name = null;
		if(referredContact != null) name = referredContact.getDisplayName();

		return name;
	}

	public NarReferreeJoinedNotification getFromNotificationString(String saveString) {
		// The -1 limit keeps trailing empty fields, so "abc~_~_~" splits to ["abc", ""] and
		// fields[1] exists even for an empty phone number.
		String[] fields = saveString.split(DELIMITER, -1);

		String savedReferredId = fields[0];
		String savedPhoneNumber = fields[1];
		NarReferreeJoinedNotification notification = null;
		if(savedReferredId != null && savedPhoneNumber != null) {
			notification = new NarReferreeJoinedNotification(savedReferredId, savedPhoneNumber);
		}

		return notification;
	}

	/**
	 * Rebuilt copies get the service so their title and inbox text can reach resources and the
	 * address book.
	 */
	public AlraRelNotification createNotification(NotificationIntentService service, String string) {
		AlraRelNotification notification = getFromNotificationString(string);
		notification.setService(service);
		return notification;
	}

	@Override
	public int getNotificationId() {
		return NAR_REFERREE_JOINED_NOTIFICATION_ID;
	}

	@Override
	public String getNotificationSaveString() {
		// Field order is id then phone number, matching getFromNotificationString.
		List<String> list = Arrays.asList(referredId, referredPhoneNumber);
		return Strings.joinOn(DELIMITER, list);
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.nar_referee_joined_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.nar_referee_joined_notification_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.nar_referee_joined_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_nar_referee_joined";
	}

	@Override
	public String getNotificationSingleTitle() {
		Resources res = getAlraRelResources();
		String referreeName = this.getContactNameFromPhoneNumber();
		// Falls back to getPhoneNumber(), the base class field, when no contact name is found;
		// both branches use the same format string.
		return (referreeName == null ? res.getString(R.string.notification_nar_referree_joined_v2, this.getPhoneNumber()) : res.getString(R.string.notification_nar_referree_joined_v2, referreeName));
	}

	@Override
	public String getNotificationSingleSummary() {
		AlraRelApplication application = this.getAlraRelApplication();
		return application.getString(R.string.referree_joined_not_in_messaging);
	}

	@Override
	public String getNotificationInboxText() {
		// The inbox line equals the single title, so each rebuilt copy does its own contact
		// lookup.
		return this.getNotificationSingleTitle();
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int notificationCount) {
		AlraRelApplication application = this.getAlraRelApplication();
		// Example: with 3 saved notifications, 3 is passed as the format argument of the multiple
		// title string.
		return application.getString(R.string.notification_nar_referree_joined_multiple_title_v2, notificationCount);
	}

	@Override
	public String getNotificationMultipleSummary(int notificationCount) {
		return this.getNotificationSingleSummary();
	}

	@Override
	public String getNotificationInfo(int notificationCount) {
		return "";
	}

	@Override
	public void showSystemNotification(int notificationCount) {
		// Uses the cached field, not a fresh lookup; on the single layout path
		// getNotificationSingleTitle has already run the lookup on this instance.
		if(referredContact != null) {
			NotificationIntentService service = getService();
			AlraRelApplication application = getAlraRelApplication();

			Intent resultIntent = new Intent(service, HomeActivity.class);
			resultIntent.putExtra("toActivityFeed", true);
			
			this.showNotification(application, service, resultIntent);
		}
	}

	public void showNotification(AlraRelApplication application, NotificationIntentService service, Intent resultIntent) {
		NotificationCompat.Builder builder =
				service.getBuilder();
		
		builder.setAutoCancel(true);

		Client alraRelClient = application.getAlraRelClient();

		Resources resources = getAlraRelResources();

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		// CLEAR_TOP makes an existing HomeActivity receive the intent with the activities above it
		// closed, rather than a new copy being stacked.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		stackBuilder.addNextIntent(resultIntent);

		resultIntent.putExtra("notification_source", "NarReferreeJoinedNotification");
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_nar_referree_joined));

		SharedPreferences sharedPreferences = application.getSharedPreferences();
		// Asks for a refresh on the next resume; it is written when the notification is posted,
		// not when it is tapped.
		sharedPreferences.edit().putBoolean("com.alrarel.app.auto_refresh_on_resume", true).apply();

		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(getNotificationId(), PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = 
			(NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);

		Notification notification = builder.build();
		// OR keeps the flags build() set, including auto-cancel; ONLY_ALERT_ONCE makes a re-post
		// under the same id update silently while it is still shown.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		notificationManager.notify(getNotificationId(), notification);

		// Records the display under the referee-joined key once the notification is posted.
		alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display), resources.getString(R.string.k3_display_nar_referree_joined));
	}
}
