/*
 * Packs a message id and a conversation Uri, plus an optional participant count, into a string map
 * for analytics.
 */
package com.alrarel.app.utilities.localytics.events;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.util.HashMap;

public class LayerMessageEvent {
    private String messageId;
    private Uri conversationId;
    /**
     * Boxed, so it stays null when the two-argument constructor is used; unpackEvent relies on
     * that null to leave num_participants out.
     */
    private Integer numParticipants;

    public LayerMessageEvent(String messageId, Uri conversationId) {
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    public LayerMessageEvent(String messageId, Uri conversationId, int numParticipants) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.numParticipants = numParticipants;
    }

    public HashMap unpackEvent() {
        HashMap<String, String> values = Maps.newHashMap();
        values.put("message_id", String.valueOf(this.messageId));
        // String.valueOf writes the Uri's toString form, or the text "null" when the Uri is null.
        values.put("conversation_id", String.valueOf(this.conversationId));
        if (this.numParticipants != null) {
            values.put("num_participants", String.valueOf(this.numParticipants));
        }
        return values;
    }
}
