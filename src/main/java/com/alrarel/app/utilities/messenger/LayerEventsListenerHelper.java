/*
 * Watches messaging change events and turns each newly inserted message into analytics counts and
 * in-app notifications. onEventMainThread drops events until the manager's client is
 * authenticated. For each inserted message it then decides whether that message started the
 * conversation and whether the current user sent it, and hands off to the private counter methods.
 * Messages from other people also trigger the listeners that screens add and remove by tag through
 * registerNewMessagesListener.
 */
package com.alrarel.app.utilities.messenger;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;

import java.util.HashMap;

public class LayerEventsListenerHelper implements LayerChangeEventListener.MainThread {
    /**
     * Listeners keyed by a tag the caller chooses; registering again under the same tag replaces
     * the earlier listener, so there is one entry per tag.
     */
    HashMap<String, NewMessageListener> newMessageListenerHashMap = new HashMap<>();
    AlraRelApplication alraRelApplication;
    /**
     * Manager captured once at construction and used for message counts and id cleanup, while the
     * authenticated client is fetched from the application again on every event.
     */
    LayerMessengerManager manager;

    public LayerEventsListenerHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        this.manager = this.alraRelApplication.getLayerMessengerManager();
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        LayerClient client = alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient();
        // Events that arrive before authentication are dropped entirely, counts included.
        if(client != null && client.isAuthenticated()) {
            // The current user's member id from shared preferences, compared against participants
            // and senders below.
            String userMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
            for (LayerChange change : event.getChanges()) {
                // Only message insertions matter; updates, deletions and conversation-level
                // changes fall through untouched.
                if (change.getObjectType() == LayerObject.Type.MESSAGE
                        && change.getChangeType() == LayerChange.Type.INSERT) {

                    Message msg = (Message) change.getObject();
                    Conversation conversation = msg.getConversation();
                    if (conversation != null) {
                        // A conversation holding exactly one message after this insert means this
                        // message started it, so the creation count fires for it once.
                        if (manager.getNumberOfMessagesInAConversation(conversation) == 1) {
                            fireConversationStartedCounter(conversation, userMID);
                        }
                        // Messaging progress is advanced only for conversations the current user
                        // takes part in.
                        if(conversation.getParticipants().contains(userMID)){
                            new MessagingCompensationHelper(alraRelApplication).incrementMessagesProgress(msg);
                        }

                        // The sender decides direction: the user's own messages are counted as
                        // sent, and anything else is counted as received and wakes the new-message
                        // listeners.
                        if (userMID.equals(msg.getSender().getUserId())) {
                            fireMessageSentCounter(conversation, userMID, msg);
                        } else {
                            fireMessageReceivedCounter(msg);
                            notifyNewMessageListeners();
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts one send per recipient other than the current user, with the recipient id and cleaned
     * message id; a message in a four-person conversation yields three counts.
     */
    private void fireMessageSentCounter(Conversation conversation, String userMID, Message msg){
        conversation.getParticipants();
        String messageType = alraRelApplication.getString(R.string.k3_message);
        // More than two participants marks a group message; with exactly two it stays a plain
        // message.
        if(conversation.getParticipants().size() > 2){
            messageType = alraRelApplication.getString(R.string.k3_group_message);
        }
        for (String receipient: conversation.getParticipants()){
            if(!receipient.equals(userMID) && msg != null && msg.getId() != null){
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging),
                        messageType, alraRelApplication.getString(R.string.k4_send), receipient, manager.cleanupMessageId(msg.getId().toString()));
            }
        }
    }

    /**
     * Counts a receive against the sender's id and also registers a received event with the
     * analytics manager, using the cleaned message id and the conversation id; a message without
     * an id or conversation is skipped.
     */
    private void fireMessageReceivedCounter(Message msg){
        if(msg != null && msg.getId() != null){
            Conversation c = msg.getConversation();
            if(c != null){
                String messageType = alraRelApplication.getString(R.string.k3_message);
                if(c.getParticipants().size() > 2){
                    messageType = alraRelApplication.getString(R.string.k3_group_message);
                }

                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging),
                        messageType, alraRelApplication.getString(R.string.k4_receive),
                        msg.getSender().getUserId(), manager.cleanupMessageId(msg.getId().toString()));

                alraRelApplication.getLocalyticsManager().registerMessageReceivedEvent(
                        manager.cleanupMessageId(msg.getId().toString()),
                        msg.getConversation().getId()
                );

            }
        }
    }

    /**
     * Records one creation count per conversation: a group is labelled with its participant count,
     * such as "3", and a one-to-one chat with the other participant's id.
     */
    private void fireConversationStartedCounter(Conversation conversation, String userMID){
        int numParticipants = conversation.getParticipants().size();
        boolean isGroupConversation;
        if(numParticipants>2){
            isGroupConversation = true;
        }else{
            isGroupConversation = false;
        }
        for(String receipient : conversation.getParticipants()){
            // The current user is never used as the label, so the loop moves on to the first other
            // participant.
            if (receipient.equals(userMID)) {continue;}
            String conversationId = alraRelApplication.getLayerMessengerManager().cleanupConversationId(conversation.getId().toString());
            if (isGroupConversation){
                alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_messaging),
                    alraRelApplication.getString(R.string.k3_group_conversation),
                    alraRelApplication.getString(R.string.k4_create),
                        Integer.toString(numParticipants),
                        conversationId);
            } else{
                alraRelApplication.getAlraRelClient().count(
                        alraRelApplication.getString(R.string.k2_messaging),
                        alraRelApplication.getString(R.string.k3_conversation),
                        alraRelApplication.getString(R.string.k4_create),
                        receipient, conversationId);
            }
            // Stops after the first other participant, so a group creation is counted once rather
            // than once per member; a conversation listing only the current user counts nothing.
            break;
        }
    }


    public interface NewMessageListener{
        void onNewMessageReceived();
    }

    public void registerNewMessagesListener(String tag, NewMessageListener listener){
        this.newMessageListenerHashMap.put(tag, listener);
    }

    public void unregisterNewMessagesListener(String tag){
        this.newMessageListenerHashMap.remove(tag);
    }

    /**
     * Calls each registered listener once, in no fixed order because the map is a HashMap.
     */
    public void notifyNewMessageListeners(){
        for(NewMessageListener listener : this.newMessageListenerHashMap.values()){
            listener.onNewMessageReceived();
        }
    }
}
