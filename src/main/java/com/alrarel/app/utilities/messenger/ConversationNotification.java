package com.alrarel.app.utilities.messenger;

import android.net.Uri;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;

public class ConversationNotification {
    public static String MESSAGE_KEY = "message";
    public static String SENDER_KEY = "sender";
    public static String MESSAGE_TYPE = "message_type";
    private Uri conversationID;
    private String message;
    private String messageType;
    private String senderID;

    public ConversationNotification() {

    }

    /* setters */

    public void setConversationID(Uri conversationID) {
        this.conversationID = conversationID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /* getters */
    public Uri getConversationID() {
        return conversationID;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    /* a notification needs a sender, a message and a conversationID */
    public Boolean isEligibleForNotification(AlraRelApplication alraRelApplication) {
        return !Strings.isNullOrEmpty(senderID) && !Strings.isNullOrEmpty(message) && conversationID != null;
    }

    public Boolean userKnowsSender(AlraRelApplication alraRelApplication) {
        return alraRelApplication.getMessengerContactsProvider().getParticipant(senderID) != null;
    }

    public String getSendersIdentity(AlraRelApplication alraRelApplication) {
        return !userKnowsSender(alraRelApplication) ? senderID : alraRelApplication.getMessengerContactsProvider().getParticipant(senderID).getFirstName();
    }
}
