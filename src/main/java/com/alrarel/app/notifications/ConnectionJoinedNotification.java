/*
 * Tells the member that someone from the address book, identified by phone number, has joined. The
 * phone number is the save string, and createNotification rebuilds a notification from it.
 * getContactNameFromPhoneNumber looks up the contact and stores it in the contact field, and
 * getNotificationSingleTitle triggers that lookup; showSystemNotification does nothing until the
 * field is set. With messaging on and the member logged in, it starts a conversation. This object
 * serves as both response callbacks, so success and failure each end in showNotification, with
 * different targets.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.model.Contact;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.StartConversation;
import com.alrarel.client.api.messenger.StartConversationResponse;
import com.alrarel.client.model.contacts.MessengerContact;

public class ConnectionJoinedNotification extends AlraRelNotification implements 
		AlraRelResponse.ErrorResponseCallback, AlraRelResponse.ResponseCallback {

	public static final String TAG = "ConnectionJoinedNotification";

	/**
	 * Set only by getContactNameFromPhoneNumber; it stays null until that lookup runs, or when no
	 * contact matches the number.
	 */
	protected Contact contact; 
	
	public ConnectionJoinedNotification(String phoneNumber) {
		this.setPhoneNumber(phoneNumber);
	}

	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		// The saved string is taken as the phone number, matching getNotificationSaveString.
		AlraRelNotification notification = new ConnectionJoinedNotification(notificationString);
        notification.setService(service);

        return notification;
	}

	@Override
	public int getNotificationId() {
		return CONNECTION_JOINED_NOTIFICATION_ID;
	}

	@Override
	public String getNotificationSaveString() {
		return this.getPhoneNumber();
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return SharedPreferenceKeys.CONNECTION_JOINED_NOTIFICATION_PENDING;
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return SharedPreferenceKeys.CONNECTION_JOINED_NOTIFICATION_SAVE_STRINGS;
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return SharedPreferenceKeys.CONNECTION_JOINED_NOTIFICATION_COUNT;
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return SharedPreferenceKeys.CONNECTION_JOINED_NOTIFICATION_SHOWN;
	}

	@Override
	public String getNotificationSingleTitle() {
		NotificationIntentService service = this.getService();
    	Resources resources = service.getApplication().getResources();
		
		String contactName = getContactNameFromPhoneNumber();
		// A number with no address book match gets the title without a name.
		if (contactName == null) {
			return resources.getString(R.string.notification_contact_joined_single_title_no_name);
		} else {
			return resources.getString(R.string.notification_contact_joined_single_title, contactName);
		}
	}

	@Override
	public String getNotificationSingleSummary() {
		NotificationIntentService service = this.getService();
    	Resources resources = service.getApplication().getResources();
		return resources.getString(R.string.notification_contact_joined_single_summary);
	}

	@Override
	public String getNotificationInboxText(){
		// This type gives no inbox or multiple-notification texts; each of these methods returns
		// an empty string.
		return "";
	}

	@Override
	public String getNotificationMultipleTitle(float totalAmount, int totalCount) {
		return "";
	}

	@Override
	public String getNotificationMultipleSummary(int totalCount) {
		return "";
	}

	@Override
	public String getNotificationInfo(int totalCount) {
		return "";
	}

	@Override
	public void showSystemNotification(int notificationCount) {
		// If the contact is missing, messaging is off or the member is logged out, no request is
		// sent, so no notification is shown.
		if (contact != null) {
			AlraRelApplication application = this.getAlraRelApplication();

			if (application.getLayerMessengerManager().isMessagingOn()) {
				AlraRelRequest startConversationAlraRelRequest = new AlraRelRequest<>(
						new StartConversation(this.getPhoneNumber()),
						this, this);

				if (application.memberLoggedIn()) {
					application.logAndHandleAPIRequest(startConversationAlraRelRequest);
				}
			}
		}
	}

	public void onResponse(AlraRelResponse alraRelResp) {
		StartConversationResponse response = (StartConversationResponse)alraRelResp.getApiResponse();
		MessengerContact messengerContact = response.getMessengerContact();

		NotificationIntentService service = this.getService();
		AlraRelApplication application = this.getAlraRelApplication();

		Intent resultIntent = new Intent(service, HomeActivity.class);
		resultIntent.putExtra("toMessaging", true);

		// The returned contact is saved and added as a participant only when it has at least one
		// phone number. Otherwise the notification opens the messaging screen on HomeActivity.
		if (messengerContact != null && messengerContact.getPhoneNumbers() != null && messengerContact.getPhoneNumbers().size() >= 1) {
			String mid = application.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
			application.getMessengerContactsDataSource().save(messengerContact);
			application.getMessengerContactsProvider().addParticipant(messengerContact);
			// If the returned member id is the member's own, the notification opens messaging on
			// HomeActivity. For anyone else it opens MessageActivity for that participant.
			if (messengerContact.getMemberId().equals(mid)) {
				showNotification(application, service, resultIntent);
			} else {
				Intent messageIntent = new Intent(application, MessageActivity.class);
				messageIntent.setAction(Intent.ACTION_MAIN);
				messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				messageIntent.putExtra("participant_mid", messengerContact.getMemberId());
				// Reads the contact set during the name lookup, which showSystemNotification
				// already required to be non-null.
				messageIntent.putExtra("participant_name", this.contact.getDisplayName());
				showNotification(application, service, messageIntent);
			}
		} else {
			showNotification(application, service, resultIntent);
		}
	}

	/**
	 * A failed conversation start still shows the notification, pointing at messaging on
	 * HomeActivity.
	 */
	public void onErrorResponse(AlraRelError error) {
		NotificationIntentService service = this.getService();
		AlraRelApplication application = this.getAlraRelApplication();

		Intent resultIntent = new Intent(service, HomeActivity.class);
		resultIntent.putExtra("toMessaging", true);

		showNotification(application, service, resultIntent);
	}

	public void showNotification(AlraRelApplication application,
									  NotificationIntentService service,
									  Intent resultIntent) {

		NotificationCompat.Builder builder = service.getBuilder();
		builder.setAutoCancel(true);
		Client alraRelClient = application.getAlraRelClient();
		Resources resources = this.getAlraRelResources();

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
		// The parent stack comes from whichever activity the intent targets, so Back leads to that
		// activity's declared parents.
		stackBuilder.addParentStack(resultIntent.getComponent());
		stackBuilder.addNextIntent(resultIntent);

		resultIntent.putExtra("notification_source", TAG);
		resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_connection_joined_notification));

		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this notification's request
		// code, so an old target or extras are never reused.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(this.getNotificationId(),
				PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// FLAG_ONLY_ALERT_ONCE keeps a repost with the same id from sounding or vibrating again
		// while it is still shown.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		mNotificationManager.notify(this.getNotificationId(), notification);

		alraRelClient.count(
				resources.getString(R.string.k2_gcm_notification_display),
				resources.getString(R.string.k3_display_connection_joined_notification)
		);
	}

	/**
	 * Besides returning the display name, it overwrites the contact field, so each call refreshes
	 * the lookup. It returns null when no contact matches.
	 */
	public String getContactNameFromPhoneNumber() {
		AlraRelApplication application = this.getAlraRelApplication();
		this.contact = application.getAddressBookManager().getContactByPhone(this.getPhoneNumber());
		String name = null;
		if (this.contact != null) {
			name = this.contact.getDisplayName();
		}
		return name;
	} 

}
