/*
 * Backs a single-conversation chat screen: setUp stores the views and intent extras, then
 * handleOnResume keeps a loading screen up until the messaging client is authenticated. On the
 * first authenticated resume it loads the conversation, typing indicator and composer in that
 * order, because the latter two read the conversation field the first one fills. When no
 * conversation exists yet, the screen opens empty and the composer's beforeSend creates one on the
 * first send and rewires the views to it. Listeners are registered on each authenticated resume
 * and removed by handlerOnPause.
 */
package com.alrarel.app.utilities.messenger;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.calroto.atlas.Atlas;
import com.calroto.atlas.AtlasMessageComposer;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AirtimeGiftingActivity;
import com.alrarel.app.activities.layermessenger.ConversationSettingsActivity;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;

import java.util.List;

public class LayerMessageActivityHelper {

    private MessageActivity activity;
    private AlraRelApplication alraRelApplication;
    private Conversation conversation;
    private AtlasMessagesList messagesList;
    private AtlasTypingIndicator typingIndicator;
    private AtlasMessageComposer atlasMessageComposer;
    /**
     * The other participant's member id from the intent, used to find an existing conversation, to
     * create one on first send and to look up the gift recipient.
     */
    private String otherParticipantMID;
    /**
     * Null until known; it is filled from the intent, by the participant lookup or by lazy
     * creation on first send.
     */
    private Uri conversationID;
    private LayerMessengerManager layerMessengerManager;
    private LinearLayout loadingScreen;
    private LinearLayout messagesContainer;
    /**
     * Guards the one-time loading in handleOnResume; setUp resets it so a new intent reloads
     * everything.
     */
    private Boolean viewsInitialized = false;
    /**
     * Intent extra keys; FROM_GCM marks a screen opened from a push notification, which setUp
     * counts once.
     */
    public static final String FROM_GCM = "from_gcm";
    public static final String PARTICIPANT_MID_KEY = "participant_mid";
    public static final String PARTICIPANT_NAME = "participant_name";
    private String participantName;

    public LayerMessageActivityHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.layerMessengerManager = alraRelApplication.getLayerMessengerManager();
    }

    public void setUp(MessageActivity activity,
                      AtlasMessagesList messagesList,
                      AtlasTypingIndicator typingIndicator,
                      AtlasMessageComposer messageComposer,
                      LinearLayout messagesContainer,
                      LinearLayout loadingScreen,
                      Intent incomingIntent){
        String otherParticipantMID = incomingIntent.getStringExtra(PARTICIPANT_MID_KEY);
        String conversationIDString = incomingIntent.getStringExtra(LayerMessengerManager.CONVERSATION_ID_KEY);
        String participantName = incomingIntent.getStringExtra(PARTICIPANT_NAME);


        // A missing conversation id leaves this null, which makes loadConversation search by
        // participant instead.
        Uri conversationID = null;
        if (conversationIDString != null) {
            conversationID = Uri.parse(conversationIDString);
        }

        Boolean fromGCM = incomingIntent.getBooleanExtra(FROM_GCM, false);
        if(fromGCM) {
            fireGCMOpened();
        }

        // received stuff in bundle
        viewsInitialized = false;
        // Only stores state; nothing is loaded until handleOnResume finds an authenticated client.
        this.activity = activity;
        this.messagesList = messagesList;
        this.typingIndicator = typingIndicator;
        this.atlasMessageComposer = messageComposer;
        this.otherParticipantMID = otherParticipantMID;
        this.conversationID = conversationID;
        this.participantName = participantName;
        this.loadingScreen = loadingScreen;
        this.messagesContainer = messagesContainer;

    }

    /**
     * These two registrations are undone by handlerOnPause, so resume and pause calls must stay
     * paired.
     */
    public void registerMessagesListener(){
        this.layerMessengerManager.registerMessagesListener(this.messagesList);
    }
    public void registerTypingIndicator(){
        this.layerMessengerManager.registerTypingListener(this.typingIndicator);
    }

    public void unregisterMessagesListener(){
        this.layerMessengerManager.unregisterMessagesListener(this.messagesList);
    }

    public void unregisterTypingIndicator(){
        this.layerMessengerManager.unregisterTypingIndicator(this.typingIndicator);
    }

    /**
     * Resolves the conversation by id when one is known, and otherwise takes the first
     * conversation found with the other participant. When none exists the conversation stays null
     * and the title falls back to the participant name passed in.
     */
    public void loadConversation(String participantName){
        conversation = null;
        if (conversationID == null) {
            List<Conversation> conversations = layerMessengerManager.getConversationsWithParticipants(this.otherParticipantMID);
            if (conversations != null && conversations.size() > 0) {
                conversation = conversations.get(0);
                conversationID = conversation.getId();
            }
        } else {
            conversation = layerMessengerManager.getConversation(conversationID);
        }

        // Setting phone contacts
        MessengerContactsProvider contactsProvider = alraRelApplication.getMessengerContactsProvider();
        // The list is initialised with the client and contacts before a conversation is set; a
        // null conversation leaves it empty until a send creates one.
        messagesList.init(alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient(), contactsProvider);
        messagesList.setConversation(conversation, contactsProvider);

        if(conversation != null) {
            fireConversationOpened(conversation);
            loadTitle(conversation);
        }else if(!Strings.isNullOrEmpty(participantName)){
            ActionBar supportActionBar = this.activity.getSupportActionBar();
            if(supportActionBar != null){
                supportActionBar.setTitle(participantName);
            }
        }
    }

    /**
     * Counts one open per participant other than the current user, so opening a three-person group
     * records two counts.
     */
    public void fireConversationOpened(Conversation conversation){
        String userMId = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
        for(String receipient : conversation.getParticipants()){
            if (!userMId.equals(receipient)){
                alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_messaging),
                    alraRelApplication.getString(R.string.k3_conversation),
                    alraRelApplication.getString(R.string.k4_open), receipient);
            }
        }
    }

    public void fireGCMOpened(){
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging),
                alraRelApplication.getString(R.string.k3_gcm), alraRelApplication.getString(R.string.k4_open)
        );
    }

    /**
     * Titles longer than 25 characters are cut to their first 25, so a 30-character name loses its
     * last 5.
     */
    private void loadTitle(Conversation conversation) {
        String name = Atlas.getTitle(conversation, alraRelApplication.getMessengerContactsProvider(), layerMessengerManager.layerClient.getAuthenticatedUserId());

        if(name.length() > 25){
            name = name.substring(0, 25);
        }
        setTitle(name);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    private void setTitle(String name){
        ActionBar supportActionBar = this.activity.getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setTitle(name);
        }
    }

    /**
     * Reads the conversation field, which may still be null; beforeSend calls this again once it
     * has created a conversation.
     */
    public void loadTypingIndicator(){
        this.typingIndicator.init(conversation, alraRelApplication.getMessengerContactsProvider());
    }

    public void loadComposer(){
        atlasMessageComposer.init(layerMessengerManager.getAuthenticatedLayerClient(), conversation);
        atlasMessageComposer.setListener(new AtlasMessageComposer.Listener() {
            @Override
            public boolean beforeSend(Message message) {
                // The first send with no conversation creates one with the other participant. If
                // creation fails, an error toast is shown, the screen closes and false is returned
                // so the message is not sent. On success the list, composer, id and typing
                // indicator are pointed at the new conversation before the send goes ahead.
                if (conversation == null) {
                    // Create the conversation
                    conversation = layerMessengerManager.newConversation(otherParticipantMID);
                    if (conversation == null) {
                        alraRelApplication.getToastHelper().showErrorFromContext(alraRelApplication);
                        activity.finish();
                        return false;
                    }
                    messagesList.setConversation(conversation, alraRelApplication.getMessengerContactsProvider());
                    atlasMessageComposer.setConversation(conversation);
                    conversationID = conversation.getId();
                    loadTypingIndicator();
                }
                return true;
            }

            @Override
            public void afterSend(Message message, Conversation conversation) {
                // Counting of the sent message is delegated to the manager once it has gone out.
                layerMessengerManager.countNewMessageCreated(message, conversation);
            }
        });

    }


    /**
     * Returns true only for the three known items, so the caller can pass anything else on.
     */
    public Boolean onOptionsItemSelected(MenuItem item) {
        Boolean itemWasHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this.activity);
                itemWasHandled = true;
                break;
            case R.id.action_send_gift:
                sendGiftItemSelected();
                itemWasHandled = true;
                break;
            case R.id.action_group_settings:
                groupSettingsItemSelected();
                itemWasHandled = true;
                break;
        }
        return itemWasHandled;
    }

    /**
     * Opens gifting only when the other participant is known and has a phone number; otherwise the
     * tap does nothing. The conversation id is added as a string when one exists.
     */
    private void sendGiftItemSelected(){
        if(!Strings.isNullOrEmpty(this.otherParticipantMID)) {
            LayerUser user = alraRelApplication.getMessengerContactsProvider().getParticipant(this.otherParticipantMID);
            if (user != null && user.getPhoneNumber() != null) {
                Intent giftingIntent = new Intent(this.activity, AirtimeGiftingActivity.class);
                giftingIntent.putExtra("user_phone_key", user.getPhoneNumber());
                giftingIntent.putExtra(PARTICIPANT_MID_KEY, this.otherParticipantMID);
                if(this.conversationID != null){
                    giftingIntent.putExtra(LayerMessengerManager.CONVERSATION_ID_KEY, this.conversationID.toString());
                }
                this.activity.startActivity(giftingIntent);
            }
        }
    }

    /**
     * With no conversation id the tap is ignored; the id is put in as a Uri extra, unlike the
     * string used for gifting.
     */
    private void groupSettingsItemSelected(){
        if (conversationID != null) {
            Intent intent = new Intent(this.activity, ConversationSettingsActivity.class);
            intent.putExtra("layer_conversation_id", conversationID);
            this.activity.startActivity(intent);
        }
        }


    public void handleOnResume(){
        LayerClient client = layerMessengerManager.getAuthenticatedLayerClient();
        // An unauthenticated client keeps the loading screen visible and skips listener
        // registration.
        if(client != null && client.isAuthenticated()){
            this.loadingScreen.setVisibility(View.GONE);
            this.messagesContainer.setVisibility(View.VISIBLE);
            // Later resumes keep the views already loaded and only refresh the title of an
            // existing conversation.
            if(!this.viewsInitialized){
                this.viewsInitialized = true;
                this.loadConversation(this.participantName);
                this.loadTypingIndicator();
                this.loadComposer();
            }else if(conversation != null){
                this.loadTitle(conversation);
            }
            this.registerMessagesListener();;
            this.registerTypingIndicator();

            // Refreshes the list's contents on every authenticated resume.
            if(this.messagesList != null){
                this.messagesList.updateValues();
            }
        }else {
            this.loadingScreen.setVisibility(View.VISIBLE);
            this.messagesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every pause, whether or not the last resume registered the listeners.
     */
    public void handlerOnPause(){
        this.unregisterMessagesListener();
        this.unregisterTypingIndicator();
    }

    public void setOtherParticipantMID(String otherParticipantMID) {
        this.otherParticipantMID = otherParticipantMID;
    }

    public void setActivity(MessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Zero when no conversation has been loaded or created yet.
     */
    public int getNumParticipants(){
        return conversation != null ? conversation.getParticipants().size() : 0;
    }
}
