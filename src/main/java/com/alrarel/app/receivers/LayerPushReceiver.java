package com.alrarel.app.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calroto.atlas.AtlasMessageComposer;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.NotificationBadgeHelper;
import com.alrarel.app.utilities.messenger.ConversationNotification;
import com.alrarel.app.utilities.messenger.LayerMessengerManager;
import com.alrarel.client.Client;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LayerPushReceiver class handles layer push notifications. It will show the notification if sender is known to the
 * app. If not then it will update conversations with the latest identities and show the notification when contacts
 * update callback is received
 */
public class LayerPushReceiver extends AlraRelBroadCastReceiver implements LayerMessengerManager.ContactsUpdatedListener {
	// TAG
	public static final String TAG = "LayerPushReceiver";
	// Member variable to store notification data
	private ConversationNotification notificationData;
	// AlraRelApplication
	private AlraRelApplication alraRelApplication;

	public LayerPushReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isContextValid(context)) {
			// save alraRelApplication
			alraRelApplication = (AlraRelApplication) context.getApplicationContext();
			if (alraRelApplication.memberLoggedIn() &&
					!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				// get extras from the intent
				Bundle extras = intent.getExtras();
				// Parse and get notification data
				notificationData = getConversationNotification(extras, alraRelApplication);
				// check of the notification is eligible for showing
				if (notificationData.isEligibleForNotification(alraRelApplication)) {
					// check if the user knows sender's identity
					if (notificationData.userKnowsSender(alraRelApplication)) {
						// show notification
						showNotification(notificationData, alraRelApplication);
					} else {
						// register for contacts update callback, then update the conversations with the latest identities
						alraRelApplication.getLayerMessengerManager().registerContactsUpdatedListener(TAG, this);
						alraRelApplication.getLayerMessengerManager().updateConversationParticipants();
					}
				}
			}
		}
	}

	/**
	 * Show the notification
	 *
	 * @param notificationData ConversationNotification object
	 * @param alraRelApplication AlraRelApplication
	 */
	public void showNotification(ConversationNotification notificationData, AlraRelApplication alraRelApplication) {
		if (notificationData != null && alraRelApplication != null) {
			// unregister from the contacts update callback
			alraRelApplication.getLayerMessengerManager().unregisterContactsUpdatedListener(TAG);
			// Set variables for building a notification
			Resources resources = alraRelApplication.getResources();
			Client alraRelClient = alraRelApplication.getAlraRelClient();
			Bitmap alrarelIcon = BitmapFactory.decodeResource(alraRelApplication.getResources(),
					R.drawable.ic_launcher);
			String notificationMessage = notificationData.getMessage();
			int notificationId = 1;
			// Check if the notification for airtime gifting.
			if ("airtime_gifting_message".equals(notificationData.getMessageType())) {
				// This message has %s place holder for sender so replace it with senders id
				notificationMessage = String.format(notificationData.getMessage(),
						notificationData.getSendersIdentity(alraRelApplication));
				// set id for airtime notification
				notificationId = 2;
			}
			// Build the notification
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(alraRelApplication)
							.setSmallIcon(R.drawable.ic_notification)
							.setLargeIcon(alrarelIcon)
							.setContentTitle(notificationData.getSendersIdentity(alraRelApplication) + ":")
							.setContentText(notificationMessage)
							.setAutoCancel(true)
							.setLights(alraRelApplication.getResources().getColor(R.color.alrarel_red), 100, 1900)
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

			// Prepare the intent for contents of the notification
			// Creates an Intent for the Activity
			Intent notifyIntent =
					new Intent(alraRelApplication, MessageActivity.class);
			// Launch as main entry and clear any activities above it
			notifyIntent.setAction(Intent.ACTION_MAIN);
			notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add extras needed
			notifyIntent.putExtra("participant_mid", notificationData.getSenderID());
			notifyIntent.putExtra("from_gcm", true);
			notifyIntent.putExtra(LayerMessengerManager.CONVERSATION_ID_KEY,
					notificationData.getConversationID().toString());
			// send notification source
			notifyIntent.putExtra("notification_source", TAG);
			notifyIntent.putExtra("notification_key3",
					resources.getString(R.string.k3_message_received));
			// Creates the PendingIntent
			PendingIntent notifyPendingIntent = PendingIntent.getActivity(alraRelApplication,
					(notificationData.getSenderID() + ":" + notificationId).hashCode(), notifyIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(notifyPendingIntent);
			// Get an instance of the NotificationManager service
			NotificationManager mNotifyMgr =
					(NotificationManager) alraRelApplication.
							getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotifyMgr.notify(notificationData.getSenderID(), notificationId, mBuilder.build());

			// Update the badge count when the experiment variant is enabled
			int value = NotificationBadgeHelper.getValueExperimentVariant(alraRelApplication);
			if (value == 1) {
				LayerMessengerManager manager = alraRelApplication.getLayerMessengerManager();
				boolean isLayerClientIntialized = manager.isClientIntialized();
				if (isLayerClientIntialized) {
					NotificationBadgeHelper.showCount(alraRelApplication);
				} else {
					// Register for the client initialized event (ignore if already registered)
					try {
						alraRelApplication.getBus().register(this);
					} catch(IllegalArgumentException exception){

					}
					// Once the layer client is initialized the event is
					// published and the badge count can be shown
					manager.initializeClient();
				}   
			}

			//track notification display
			alraRelClient.count(resources.getString(R.string.k2_gcm_notification_display),
					resources.getString(R.string.k3_message_received));
		}
	}

	/**
	 * Get the conversation notification object for intent
	 *
	 * @param extras           Notification data
	 * @param alraRelApplication AlraRelApplication
	 * @return ConversationNotification
	 */
	public ConversationNotification getConversationNotification(Bundle extras, AlraRelApplication alraRelApplication) {
		// Create a notification object
		ConversationNotification notification = new ConversationNotification();
		// parse gcm message
		String layerMessage = "";
		if (extras.containsKey(AtlasMessageComposer.MESSAGE_EXTRAS_KEY)) {
			layerMessage = extras.getString(AtlasMessageComposer.MESSAGE_EXTRAS_KEY);
		}
		// get conversation id
		if (extras.containsKey(AtlasMessageComposer.CONVERSATION_ID_EXTRAS_KEY)) {
			notification.setConversationID((Uri) extras.getParcelable(AtlasMessageComposer.CONVERSATION_ID_EXTRAS_KEY));
		}

		// Get message string from layerMessage.
		try {
			JSONObject messageData = new JSONObject(layerMessage);
			notification.setMessage(messageData.getString(ConversationNotification.MESSAGE_KEY));
			notification.setSenderID(messageData.getString(ConversationNotification.SENDER_KEY));
			notification.setMessageType(messageData.getString(ConversationNotification.MESSAGE_TYPE));
		} catch (JSONException e) {
		}
		return notification;
	}

	/**
	 * Contacts are being updated, now show notification
	 */
	@Override
	public void onContactsUpdated() {
		showNotification(notificationData, alraRelApplication);
	}

	@Subscribe
	public void onLayerClientInitialized(OttoEvents.LayerClientInitializedEvent event){
		// Show notification badge/count
		NotificationBadgeHelper.showCount(alraRelApplication);
		// Unregister (if not registered, avoid exception)
		try {
			alraRelApplication.getBus().unregister(this);
		} catch(IllegalArgumentException exception){
		}
	}
}
