/*
 * Wraps a single LayerClient for the app: it builds the client on a background thread, connects
 * and authenticates it as the stored member, and creates or finds conversations keyed by member
 * IDs. Most public methods quietly do nothing or return null until the client exists, and many
 * also require it to be authenticated. Outgoing messages are JSON message parts, with a push
 * payload attached unless the message is visible only to the sender. Contact data for conversation
 * participants is pulled from the server when missing, stored, and reported to listeners
 * registered under string tags. Analytics counts are recorded around authentication and message
 * sends.
 */
package com.alrarel.app.utilities.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.calroto.atlas.Atlas;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.calroto.atlas.AlrarelMessage;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.MessengerContactsDataSource;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.contacts.PullMessengerContacts;
import com.alrarel.client.api.contacts.PullMessengerContactsResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.StartConversation;
import com.alrarel.client.api.messenger.StartConversationResponse;
import com.alrarel.client.model.contacts.MessengerContact;
import com.alrarel.client.model.contacts.MessengerContactsData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerMessengerManager {

	/**
	 * Intent extra key that startMessagesActivity uses to hand the conversation ID to
	 * MessageActivity.
	 */
	public static String CONVERSATION_ID_KEY = "conversation_id";
	public static final String CONVERSATION_PARTICIPANTS_KEY = "conversation_participants";
	/**
	 * Separator used when several phone numbers for one member are joined into a single
	 * conversation metadata value.
	 */
	private static String delimiter = "~_~_~";
	private static final String TAG = LayerMessengerManager.class.getSimpleName();

	public AlraRelApplication alraRelApplication;

	private LayerMessengerAuthenticationListener layerMessengerAuthenticationListener;
	public LayerClient layerClient;
	
	private LayerMessengerConnectionListener layerMessengerConnectionListener;

	public interface ContactsUpdatedListener {
		public void onContactsUpdated();
	}

	/**
	 * Listeners keyed by caller-chosen tag; registering twice with the same tag replaces the
	 * earlier listener, and the concurrent map lets notifyContactsListener iterate while tags are
	 * added or removed.
	 */
	ConcurrentHashMap<String, ContactsUpdatedListener> contactsUpdatedListenerHashMap = new ConcurrentHashMap<String, ContactsUpdatedListener>();
	/**
	 * Set when an authenticate() call is issued so authenticateLayerClient does not issue another;
	 * it stays true until setIsAuthenticating clears it.
	 */
	private Boolean isAuthenticating = false;
	
	public LayerMessengerManager() {
	}
	
	public void setIsAuthenticating(Boolean isAuthenticating) {
		this.isAuthenticating = isAuthenticating;
	}
	
	public LayerMessengerManager(AlraRelApplication alraRelApplication) {
		this.alraRelApplication = alraRelApplication;
	}
	
	/**
	 * Builds the client with the GCM sender ID and full historic sync, then registers the
	 * authentication, connection, new-conversation and app-wide event listeners before announcing
	 * LayerClientInitializedEvent on the bus, so subscribers see a client that already has its
	 * listeners.
	 */
	private void instantiateLayerClient() {
		// Initializes a Layer Client
		LayerClient.Options options = new LayerClient.Options();
		options.googleCloudMessagingSenderId(alraRelApplication.getResources().getString(R.string.gcm_project_number));
		options.historicSyncPolicy(LayerClient.Options.HistoricSyncPolicy.ALL_MESSAGES);

		layerClient = LayerClient.newInstance(alraRelApplication, alraRelApplication.getResources().getString(R.string.layer_app_id), options);

		layerMessengerAuthenticationListener = new LayerMessengerAuthenticationListener(alraRelApplication, this);
		layerClient.registerAuthenticationListener(layerMessengerAuthenticationListener);
		layerMessengerConnectionListener = new LayerMessengerConnectionListener();
		layerClient.registerConnectionListener(layerMessengerConnectionListener);
		LayerNewConversationListener newConversationListener = new LayerNewConversationListener(alraRelApplication);
		layerClient.registerEventListener(newConversationListener);
		layerClient.registerEventListener(alraRelApplication.getLayerEventsListenerHelper());
		
		alraRelApplication.getBus().post(new OttoEvents.LayerClientInitializedEvent());
	}
	
	/**
	 * Creation runs off the calling thread, so layerClient stays null for a short while after this
	 * returns; callers should wait for LayerClientInitializedEvent rather than use the client
	 * right away.
	 */
	public void initializeClient() {
		
		if (!isClientIntialized()) {
			new Thread(new Runnable() {
				public void run() {
					Log.d(TAG, "Starting to initialize layer client...");					
					instantiateLayerClient();
					Log.d(TAG, "Finishing layer client initialization.");
				}
			}).start();
		}
	}
	
	/**
	 * Connects if needed, then, if the client is signed in as a member other than the one stored
	 * in preferences, deauthenticates first so the following authenticate call logs in the current
	 * member. Does nothing while the client is still null.
	 */
	public void loginToMessaging() {
		if (layerClient != null) {
			if (!layerClient.isConnected()) {
				layerClient.connect();
			}
			
			String userMid = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
			String layerMid = layerClient.getAuthenticatedUserId();
			if (layerClient.isAuthenticated() && !userMid.equals(layerMid)) {
				signOut();
			}
			
			authenticateLayerClient();
		}
	}
	
	public boolean isClientIntialized() {
		return layerClient != null;
	}

	/**
	 * Synchronized so two callers cannot both pass the isAuthenticating check and start two
	 * authentications. Each branch that acts records a messaging/authentication count, with a
	 * different third key for a missing client and for a request.
	 */
	synchronized private void authenticateLayerClient() {

		if (layerClient == null) {
			alraRelApplication
			.getAlraRelClient()
			.count(alraRelApplication.getResources().getString(
					R.string.k2_messaging),
					alraRelApplication.getResources().getString(
							R.string.k3_authentication),
					alraRelApplication.getResources().getString(
							R.string.k4_client_not_setup));
		} else if (!layerClient.isAuthenticated() && !isAuthenticating) {
			
			alraRelApplication
			.getAlraRelClient()
			.count(alraRelApplication.getResources().getString(
					R.string.k2_messaging),
					alraRelApplication.getResources().getString(
							R.string.k3_authentication),
					alraRelApplication.getResources().getString(
							R.string.k4_requested));
			
			isAuthenticating = true;
			layerClient.authenticate();
		}
		
	}
	
	/**
	 * Creates the client synchronously if it does not exist yet, because deauthenticate needs an
	 * instance.
	 */
	public void signOut() {
		if (layerClient == null) {
			instantiateLayerClient();
		}
		
		layerClient.deauthenticate();
	}
	
	public void onFailedAuthentication() {}
	public void onAuthenticated() {}
	/**
	 * Passes the identity token back to the client to complete the challenge started by
	 * authenticate(); dropped if no client exists.
	 */
	public void answerAuthenticationChallenge(String identityToken) {
		if (layerClient != null) {
			layerClient.answerAuthenticationChallenge(identityToken);			
		}
	}

	public void registerMessagesListener(AtlasMessagesList atlasMessagesList) {
		if (layerClient != null) {
			layerClient.registerEventListener(atlasMessagesList);
		}
	}
	
	public void registerTypingListener(AtlasTypingIndicator typingIndicator) {
		if (layerClient != null) {
			layerClient.registerTypingIndicator(typingIndicator);
		}
	}
	
	public void unregisterMessagesListener(AtlasMessagesList atlasMessagesList) {
		if (layerClient != null) {
			layerClient.unregisterEventListener(atlasMessagesList);
		}
	}
	
	public void unregisterTypingIndicator(AtlasTypingIndicator typingListener) {
		if (layerClient != null) {
			layerClient.unregisterTypingIndicator(typingListener);
		}
	}

	public void registerEventsListener(LayerEventsListenerHelper layerEventsListenerHelper) {
		if (layerClient != null) {
			layerClient.registerEventListener(layerEventsListenerHelper);
		}
	}

	/**
	 * Returns null, not an empty list, when the client is missing or not authenticated, so callers
	 * must check for null.
	 */
	public List<Conversation> getConversationsWithParticipants(String ... mids) {
		return (layerClient != null && layerClient.isAuthenticated()) ?
				layerClient.getConversationsWithParticipants(mids) : null;
	}
	
	/**
	 * Uses the first conversation found with this participant; null when there is none or when the
	 * client is not ready.
	 */
	public Uri getConversationId(String mid) {
		
		Uri ret = null;
		
		List<Conversation> conversationList = getConversationsWithParticipants(mid);
		
		if (conversationList != null && conversationList.isEmpty() == false) {
			ret = conversationList.get(0).getId();
		}
		
		return ret;
		
	}

	public Conversation getConversation(Uri conversationId) {
		return (layerClient == null) ? null : layerClient
				.getConversation(conversationId);
	}
	
	public LayerMessengerAuthenticationListener getLayerMessengerAuthenticationListener() {
		return layerMessengerAuthenticationListener;
	}
	
	public LayerMessengerConnectionListener getLayerMessengerConnectionListener() {
		return layerMessengerConnectionListener;
	}

	/**
	 * Each call runs loginToMessaging, which may connect and start authentication, so the returned
	 * client is not necessarily authenticated yet and is null before initialization.
	 */
	public LayerClient getAuthenticatedLayerClient() {
		loginToMessaging();
		return layerClient;
	}

	public Conversation newConversation(String otherMID) {
		
		String[] participants = {otherMID};
		
		return newConversation(participants);
	
	}
	
	/**
	 * Reuses the first existing conversation with these participants; otherwise creates one and
	 * stores each member's phone numbers as metadata keyed by member ID. Returns null if the
	 * client is not authenticated, or if no member ID is stored, in which case a no-user-mid count
	 * is recorded with the new conversation's ID.
	 */
	public Conversation newConversation(String ... participants) {
		
		Conversation conversation = null;
		
		if (layerClient != null && layerClient.isAuthenticated()) {
			
			List<Conversation> conversationList = getConversationsWithParticipants(participants);
			
			if (conversationList != null && conversationList.size() != 0) {
				conversation = conversationList.get(0);
			} else {
				
				conversation = layerClient.newConversation(participants);
	
				// The list holds just the user's own number, so the join below yields that number
				// unchanged.
				ArrayList<String> userPhoneNumberList = new ArrayList<String>();
				userPhoneNumberList.add(alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_PHONE_NUMBER, ""));
	
				String userMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
				
				if (Strings.isNullOrEmpty(userMID)) {	
					countNoUserMid(participants.length, userPhoneNumberList.get(0), conversation.getId().toString());
					conversation = null;
				} else {
	
					Joiner joiner = Joiner.on(delimiter).skipNulls();
					// Example: a participant with numbers ["111", "222"] is stored as
					// "111~_~_~222"; null numbers are skipped by the joiner.
					conversation.putMetadataAtKeyPath(userMID, joiner.join(userPhoneNumberList));
					
					for (String mid : participants) {
						MessengerContact messengerContact = alraRelApplication.getMessengerContactsDataSource().getMessengerContactFromMID(mid);
	
						// Participants with no stored contact get no metadata entry.
						if (messengerContact != null) {
							List<String> participantPhoneNumberList = messengerContact.getPhoneNumbers();
							conversation.putMetadataAtKeyPath(mid, joiner.join(participantPhoneNumberList));
						}
					}

				}
			}
		}

		return conversation;
	
	} // newConversation

	public void registerContactsUpdatedListener(String tag, ContactsUpdatedListener contactsUpdatedListener) {
		contactsUpdatedListenerHashMap.put(tag, contactsUpdatedListener);
	}
	
	public void unregisterContactsUpdatedListener(String tag) {
		contactsUpdatedListenerHashMap.remove(tag);
	}
	
	/**
	 * Collects every participant, other than the current member, whom the contacts provider does
	 * not know yet, scanning all conversations. A member missing from two conversations is added
	 * twice. Returns an empty list when there is no client.
	 */
	public List<String> getNewSenderMemberIDs() {
		
		List<String> newMIds = null;
		
		if (layerClient == null) {
			
			newMIds = Lists.newArrayList();
			
		} else {
			
			String userMId = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, null);		
			List<Conversation> convs = layerClient.getConversations();
			MessengerContactsProvider participantProvider = alraRelApplication.getMessengerContactsProvider();
			newMIds = new ArrayList<String>();
			
			for (int i = 0; i < convs.size(); i++) {
				Conversation c = convs.get(i);
				List<String> participants = c.getParticipants();
				for (int participantIndex = 0; participantIndex < participants.size(); participantIndex++) {
					String participantMid = participants.get(participantIndex);
					// add any new mids that we don't have data for.
					if (!participantMid.equals(userMId) && participantProvider.getParticipant(participantMid) == null) {
						newMIds.add(participantMid);
					}
				}
			}
			
		}
		
		return newMIds;
		
	}

	// this will either notify all our listeners of data updates or it'll make a request to the server to pull new information.
	public void updateConversationParticipants() {
		if (layerClient != null && layerClient.isAuthenticated()) {
			List<String> newMIds = getNewSenderMemberIDs();
			
			if (newMIds.size() == 0) {
				notifyContactsListener();
			} else {
				refreshMessengerContacts(newMIds);
			}
		}
	}

	/**
	 * On success the response is stored through updateContactList; on error the listeners are
	 * still notified so they can refresh with what they have.
	 */
	public void refreshMessengerContacts(List<String> newMIds) {
		
		AlraRelRequest<PullMessengerContactsResponse> pullMessengerContactsAlraRelRequest = 
				new AlraRelRequest<PullMessengerContactsResponse>(
						new PullMessengerContacts(newMIds),
						new AlraRelResponse.ResponseCallback<PullMessengerContactsResponse>() {
							@Override
							public void onResponse(
									AlraRelResponse<PullMessengerContactsResponse> alraRelResp) {
								PullMessengerContactsResponse pullMessengerContactResponse = alraRelResp.getApiResponse();
								updateContactList(pullMessengerContactResponse);
							}
						},
						new AlraRelResponse.ErrorResponseCallback() {
							@Override
							public void onErrorResponse(AlraRelError alraRelError) {
								notifyContactsListener();
							}
						});

		alraRelApplication.logAndHandleAPIRequest(pullMessengerContactsAlraRelRequest, true );
			
	}

	/**
	 * The address book cache is refreshed in both cases, but the participants task is rerun only
	 * when a contact list was present in the response.
	 */
	public void updateContactList(PullMessengerContactsResponse pullMessengerContactsResponse) {
		
		Boolean contactsUpdated = storeMessengerContactList(pullMessengerContactsResponse.getMessengerContactsData());

		alraRelApplication.getAddressBookManager().refreshContactsCache();
		
		if (contactsUpdated) {
			alraRelApplication.getMessengerContactsProvider().runLoadParticipantsTask();
		}
	}

	/**
	 * Calls every registered listener on the calling thread, in map iteration order.
	 */
	public void notifyContactsListener() {
		for (ContactsUpdatedListener contactsUpdatedListener : contactsUpdatedListenerHashMap.values()) {
			if (contactsUpdatedListener != null) {
				contactsUpdatedListener.onContactsUpdated();
			}
		}
	}

	/**
	 * Saves each contact in order and returns true whenever a list is present, even an empty one;
	 * false only when the data or its list is null.
	 */
	public Boolean storeMessengerContactList(MessengerContactsData messengerContactsData) {
		
		Boolean contactsStored = false;
		
		if (messengerContactsData != null && messengerContactsData.getMessengerContactsList() != null) {
			List<MessengerContact> messengerContacts = messengerContactsData.getMessengerContactsList();
			
			MessengerContactsDataSource messengerContactsDataSource = alraRelApplication.getMessengerContactsDataSource();
			for (int i = 0; i < messengerContacts.size(); i++ ) {
				MessengerContact messengerContact = messengerContacts.get(i);
				messengerContactsDataSource.save(messengerContact);
			}
			contactsStored = true;
		}
		return contactsStored;
	}

	/**
	 * Counts Message objects whose conversation equals the given one, going through
	 * getAuthenticatedLayerClient, so it may also trigger a connect or login.
	 */
	public long getNumberOfMessagesInAConversation(Conversation conversation) {
		
		long count = alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient().executeQueryForCount(Query.builder(Message.class)
				.predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
				.build());
		
		return count;

	}
	
	/**
	 * Same as the five-argument form, opening the message screen afterwards.
	 */
	public void handleAirtimeGiftingMessage(final String recipientMemberId, final String phoneNumber, final String totalAmount, final String messageText) {
		handleAirtimeGiftingMessage(recipientMemberId, phoneNumber, totalAmount, messageText, true);
	}

	/**
	 * Asks the server to set up messaging with the given phone number; the callbacks receive the
	 * result.
	 */
	public void startConversation(final String phoneNumber, AlraRelResponse.ResponseCallback responseCallback, AlraRelResponse.ErrorResponseCallback errorResponseCallback) {
		AlraRelRequest<StartConversationResponse> startConversationAlraRelRequest =
			new AlraRelRequest<StartConversationResponse>(
				new StartConversation(phoneNumber),
				responseCallback,
				errorResponseCallback
			);

		alraRelApplication.logAndHandleAPIRequest(startConversationAlraRelRequest);

	}

	/**
	 * With an existing conversation the gift messages are sent at once. Otherwise the server is
	 * asked for the contact behind the phone number, and the contact is saved and added to the
	 * provider before newConversation is called, because newConversation reads that contact's
	 * phone numbers for metadata. Nothing happens without a recipient ID or an authenticated
	 * client.
	 */
	public void handleAirtimeGiftingMessage(final String recipientMemberId, final String phoneNumber, final String totalAmount, final String messageText, final boolean redirectToMessageActivity) {

		if (!Strings.isNullOrEmpty(recipientMemberId) && layerClient != null && layerClient.isAuthenticated()) {

			List<Conversation> conversationList = getConversationsWithParticipants(recipientMemberId);

			if (conversationList != null && conversationList.size() != 0) {

				sendAirtimeGiftingMessage(conversationList.get(0), totalAmount, messageText, redirectToMessageActivity);
				
			} else {
				
				startConversation(phoneNumber, new AlraRelResponse.ResponseCallback() {
					@Override
					public void onResponse(AlraRelResponse alraRelResp) {
						StartConversationResponse startConversationResponse = (StartConversationResponse) alraRelResp.getApiResponse();
						MessengerContact messengerContact = startConversationResponse.getMessengerContact();
						if (messengerContact != null) {
							
							alraRelApplication.getMessengerContactsDataSource().save(messengerContact);
							alraRelApplication.getMessengerContactsProvider().addParticipant(messengerContact);
		
							String v2MemberId = messengerContact.getMemberId();
					
							Conversation conversation = newConversation(v2MemberId);
		
							if (conversation != null) {
								sendAirtimeGiftingMessage(conversation, totalAmount, messageText, redirectToMessageActivity);
							}

						}
					}
				}, new AlraRelResponse.ErrorResponseCallback() { 
					@Override
                    public void onErrorResponse(AlraRelError error) {
						
					}
				});
				
			}
		}
		
	}

	/**
	 * Formats the amount in the member's currency and locale; totalAmount must parse as a float,
	 * since Float.valueOf throws NumberFormatException otherwise. Messages are sent only when the
	 * other participant's name or phone number is known. Up to three messages go out: one shown
	 * only to the sender, one shown only to the recipient carrying the sender's member ID, and the
	 * optional free text shown to both.
	 */
	public void sendAirtimeGiftingMessage(Conversation conversation, String totalAmount, String messageText, boolean redirectToMessageActivity) {
		String country = alraRelApplication.getLocaleManager().getMemberCountry();
		String language = alraRelApplication.getLocaleManager().getMemberLanguage();
		String currencyCode = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_CURRENCY_CODE, "");
		String formattedTotalAmount = StringFormatManager.formatAmount(Float.valueOf(totalAmount), currencyCode, country, language);

		String thisParticipantMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
		String otherParticipantMID = getContactFromConversation(conversation);
		String otherParticipantName;
		String autoMessageToUser;
		String autoMessageToContact;

		otherParticipantName = getParticipantNameFromMID(otherParticipantMID);

		if (otherParticipantName != null) {

			autoMessageToUser = alraRelApplication.getString(R.string.message_you_sent_airtime_gift, formattedTotalAmount, otherParticipantName);

			// leave the firstName out here; the "%1$s" placeholder is kept so it can be substituted later.
			autoMessageToContact = alraRelApplication.getString(R.string.message_you_got_an_airtime_gift, "%1$s", formattedTotalAmount);

			sendMessageToConversation(conversation, autoMessageToUser, "airtime_gifting_message", "user_only", null);
			sendMessageToConversation(conversation, autoMessageToContact, "airtime_gifting_message", "contact_only", thisParticipantMID);
			
			if (!Strings.isNullOrEmpty(messageText)) {
				sendMessageToConversation(conversation, messageText, "default", "both_users", null);
			}
			
			if (redirectToMessageActivity) {
				startMessagesActivity(conversation);
			}

		}
		
	}
	
	/**
	 * Prefers the participant's first name and falls back to the phone number when the name is
	 * null or empty; null if the ID is empty or the provider has no such participant.
	 */
	private String getParticipantNameFromMID(String mid) {
		
		String name = null;
		
		if (!Strings.isNullOrEmpty(mid)) {

			Atlas.Participant participant = null;
			MessengerContactsProvider messengerContactsProvider = alraRelApplication.getMessengerContactsProvider();
			
			participant = messengerContactsProvider.getParticipant(mid);
			
			if (participant != null) {
				name = participant.getFirstName();
				if (Strings.isNullOrEmpty(name)) {
					name = participant.getPhoneNumber();
				}
			}
		
		}
		
		return name;
		
	}
	
	/**
	 * Skipped when no activity is visible, since an activity context is needed to start
	 * MessageActivity.
	 */
	public void startMessagesActivity(Conversation conversation) {
		Activity activity = alraRelApplication.getCurrentVisibleActivity();
		if (activity != null) {
			String recipientMId = getContactFromConversation(conversation);
			Intent intent = new Intent(activity, MessageActivity.class);
			intent.putExtra(CONVERSATION_ID_KEY, conversation.getId().toString());
			intent.putExtra("participant_mid", recipientMId);
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns the first participant that is not the current member; null if every participant
	 * equals the stored member ID.
	 */
	public String getContactFromConversation(Conversation conversation) {

		String contactMid = null;
		String userMid = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
		
		List<String> participants = conversation.getParticipants();
		for (String participant : participants) {
			if (!participant.equals(userMid)) {
				contactMid = participant;
				break;
			}
		}
		
		return contactMid;
	}

	/**
	 * One MessageOptions object is shared so the push payload set in sendPushNotification is
	 * attached when sendLayerMessage builds the message; the order of the two calls matters.
	 */
	public void sendMessageToConversation(Conversation conversation, String message, String messageType, String visibility, String contactMid) {

		MessageOptions options = new MessageOptions();
		sendPushNotification(message, messageType, visibility, options);
		sendLayerMessage(conversation, message, messageType, visibility, contactMid, options);
		
	}
	
	/**
	 * The payload is a JSON string holding the sender ID, the text and the message type; if
	 * building it fails, the message is still sent, just without a push text.
	 */
	private void sendPushNotification(String message, String messageType, String visibility, MessageOptions options) {
		// Messages visible only to the user don't send a push notification to the other user.
		if (!"user_only".equals(visibility)) {
			try {
				JSONObject notificationData = new JSONObject();
				notificationData.put("sender", layerClient.getAuthenticatedUserId());
				notificationData.put("message", message);
				notificationData.put("message_type", messageType);
				options.pushNotificationMessage(notificationData.toString());
			} catch (JSONException e) {
				Log.e(TAG, "Could not send GCM notification");
			}
		}
	}
	
	/**
	 * The message is a single part: the AlrarelMessage JSON encoded as UTF-8 bytes under a custom
	 * MIME type. If the message is not valid or gives no JSON, nothing is sent and an auto-message
	 * error count keyed by message type is recorded.
	 */
	private void sendLayerMessage(Conversation conversation, String message, String messageType, String visibility, String contactMid, MessageOptions options) {
		
		ArrayList<MessagePart> parts = Lists.newArrayList();
		
		try {
			AlrarelMessage newMessage = new AlrarelMessage(message, visibility, messageType, contactMid);
			JSONObject json = newMessage.toJson();
			
			if (newMessage.isValid() && json != null) {
				parts.add(layerClient.newMessagePart("application/json+alrarelMessageOptions", json.toString().getBytes("UTF-8")));
				Message layerMessage = layerClient.newMessage(options, parts);
				conversation.send(layerMessage);
				countNewMessageCreated(layerMessage, conversation);
			} else {
				alraRelApplication.getAlraRelClient().count(
						alraRelApplication.getString(R.string.k2_auto_message_send),
						alraRelApplication.getString(R.string.k3_message_error),
						messageType);
			}
			
		} catch (UnsupportedEncodingException exception) {
			Log.e(TAG, "Could not send system message, no UTF-8 encoding" + exception.getMessage());
		}

	}
	
	public String cleanupMessageId(String messageIdRaw) {
		String messageId = messageIdRaw;
		if (messageId.startsWith("layer:///messages/")) {
			messageId = messageId.substring("layer:///messages/".length(), messageId.length());
		}
		messageId = messageId.replace("-", "");
		
		if (messageId.length() > 32) {
			messageId = messageId.substring(0, 32);
		}
		return messageId;
	}
	
	/**
	 * Same normalization as cleanupMessageId, for the conversations URI prefix.
	 */
	public String cleanupConversationId(String conversationIdRaw) {
		String conversationId = conversationIdRaw;
		if (conversationId.startsWith("layer:///conversations/")) {
			conversationId = conversationId.substring("layer:///conversations/".length(), conversationId.length());
		}
		conversationId = conversationId.replace("-", "");
		
		if (conversationId.length() > 32) {
			conversationId = conversationId.substring(0, 32);
		}
		return conversationId;
	}
	
	/**
	 * Records one new-message count per participant other than the current member, then one
	 * analytics event with the cleaned message ID and the participant count, which includes the
	 * current member.
	 */
	public void countNewMessageCreated(Message message, Conversation conversation) {
		for (String participant: conversation.getParticipants()) {
			if (!participant.equals(alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, ""))) {
				alraRelApplication.getAlraRelClient().count(
						alraRelApplication.getString(R.string.k2_messaging),
						alraRelApplication.getString(R.string.k3_message),
						alraRelApplication.getString(R.string.k4_new_message_created),
						participant, 
						cleanupMessageId(message.getId().toString())
				);
			}
		}
		alraRelApplication.getLocalyticsManager().registerMessageSentEvent(cleanupMessageId(message.getId().toString()), conversation.getId(), conversation.getParticipants().size());
	}
	
	/**
	 * True only when the messaging experiment's variant equals 1.
	 */
	public boolean isMessagingOn() {
		return alraRelApplication.getExperimentManager().getExperimentVariant(alraRelApplication.getResources().getString(R.string.alrarel_messaging)).intValue() == 1;
	}

	/**
	 * Members with no stored contact are left out of the map rather than mapped to null.
	 */
	public HashMap<String, List<String>> getParticipantsContactInfo(String[] mids) {

		HashMap<String, List<String>> phoneNumbersHashMap = new HashMap<String, List<String>>();

		for (String mid : mids) {
			MessengerContact messengerContact = alraRelApplication.getMessengerContactsDataSource().getMessengerContactFromMID(mid);
			if (messengerContact != null) {
				List<String> phoneNumbersList = messengerContact.getPhoneNumbers();
				phoneNumbersHashMap.put(mid, phoneNumbersList);
			}
		}
		
		return phoneNumbersHashMap;

	}

	/**
	 * Counts conversations flagged as having unread messages; returns 0 when no client exists yet.
	 */
	public Long getNumberOfUnreadConversations() {
		LayerClient layerClient = getAuthenticatedLayerClient();
		if (layerClient == null) {
			return 0L;
		}
		Predicate p = new Predicate(Conversation.Property.HAS_UNREAD_MESSAGES, Predicate.Operator.EQUAL_TO, true);
		Query<Conversation> query = Query.builder(Conversation.class).predicate(p).build();
		Long unreadCount = layerClient.executeQueryForCount(query);
		return unreadCount;
	}
	
	/**
	 * Records the participant count and the cleaned conversation ID for a conversation created
	 * while no member ID was stored.
	 */
	public void countNoUserMid(Integer participantCount, String userPhoneNumber, String conversationId){
		 alraRelApplication.getAlraRelClient().count(
                 alraRelApplication.getString(R.string.k2_messaging),
                 alraRelApplication.getString(R.string.k3_message),
                 alraRelApplication.getString(R.string.k4_no_user_mid),
                 participantCount.toString(),
                 cleanupConversationId(conversationId));
		
     }
	

	
}
