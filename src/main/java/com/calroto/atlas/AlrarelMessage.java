/*
 * Holds one message's text, visibility, type and participant id, and converts it to and from JSON
 * with keys "message", "visibility", "type" and "participant_mid", skipping null fields in both
 * directions. The text may carry a "%1$s" placeholder that formatMessageWithParticipant fills in
 * place from a participant.
 */
package com.calroto.atlas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AlrarelMessage {

    public static final String TAG = "AlraRelMessage";
    private String message;
    private String participantMid;
    private String visibility;
    private String messageType;

    public AlrarelMessage(String message, String visibility, String type, String participantMid) {
        this.message = message;
        this.messageType = type;
        this.visibility = visibility;
        this.participantMid = participantMid;
    }

    /**
     * Writes only non-null fields, so absent values become absent keys; returns null if a put
     * fails, so callers must check the result for null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (message != null) {
                json.put("message", message);
            }
            if (visibility != null) {
                json.put("visibility", visibility);
            }
            if (messageType != null) {
                json.put("type", messageType);
            }
            if (participantMid != null) {
                json.put("participant_mid", participantMid);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing message " + message);
            return null;
        }
        return json;
    }

    /**
     * A key that is missing or JSON null leaves its field null; malformed input clears all four
     * fields, so isValid then returns false.
     */
    public AlrarelMessage(String inStr) {
        try {
            JSONObject jsonObject = new JSONObject(inStr);
            if (!jsonObject.isNull("message")) {
                this.message = jsonObject.getString("message");
            }
            if (!jsonObject.isNull("participant_mid")) {
                this.participantMid = jsonObject.getString("participant_mid");
            }
            if (!jsonObject.isNull("visibility")) {
                this.visibility = jsonObject.getString("visibility");
            }
            if (!jsonObject.isNull("type")) {
                this.messageType = jsonObject.getString("type");
            }
        } catch (JSONException jsone) {
            message = null;
            participantMid = null;
            visibility = null;
            messageType = null;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getParticipantMid() {
        return participantMid;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * participantMid is not required for a message to count as valid.
     */
    public boolean isValid() {
        return (message != null && visibility != null && messageType != null);
    }

    public boolean isMessageIncomplete() {
        return message != null && message.contains("%1$s");
    }

    /**
     * Does nothing unless the text contains "%1$s" and participant is non-null; a non-empty first
     * name is used before the phone number, and if both are null or empty the placeholder stays.
     * Example: "%1$s joined" with no first name and phone number "555" becomes "555 joined".
     */
    public void formatMessageWithParticipant(Atlas.Participant participant) {
        if (isMessageIncomplete() && participant != null) {
            if (participant.getFirstName() != null && !participant.getFirstName().equals("")) {
                setMessage(String.format(getMessage(), participant.getFirstName()));
            } else if (participant.getPhoneNumber() != null && !participant.getPhoneNumber().equals("")) {
                setMessage(String.format(getMessage(), participant.getPhoneNumber()));
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
