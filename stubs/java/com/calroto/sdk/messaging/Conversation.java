// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory in this process, for all its clients.
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A conversation between the authenticated user and other participants, with its messages, as one
 * participant sees it; each participant has their own copy under the same id.
 */
public class Conversation extends LayerObject {
    public enum Property { HAS_UNREAD_MESSAGES, LAST_MESSAGE_SENT_AT }

    private final Uri id;
    private LayerClient client;
    private final List<String> participants;
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();

    /** Made by LayerClient.newConversation. */
    public Conversation(LayerClient client, List<String> participants) {
        this(client, Uri.parse("layer:///conversations/" + UUID.randomUUID()), participants);
    }

    /** Another participant's copy, made by LayerClient.deliver. */
    public Conversation(LayerClient client, Uri id, List<String> participants) {
        this.client = client;
        this.id = id;
        this.participants = Collections.unmodifiableList(new ArrayList<>(participants));
    }

    @Override
    public Uri getId() {
        return id;
    }

    @Override
    public Type getType() {
        return Type.CONVERSATION;
    }

    public synchronized LayerClient getClient() {
        return client;
    }

    /** The client signed in as the participant whose copy this is; set by LayerClient on sign-in. */
    public synchronized void bindTo(LayerClient client) {
        this.client = client;
    }

    /** Every participant, the authenticated user included. */
    public List<String> getParticipants() {
        return participants;
    }

    public synchronized Map<String, String> getMetadata() {
        return new LinkedHashMap<>(metadata);
    }

    public void putMetadataAtKeyPath(String keyPath, String value) {
        synchronized (this) {
            metadata.put(keyPath, value);
        }
        getClient().notifyChanges(new LayerChange(LayerChange.Type.UPDATE, this));
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized boolean hasUnreadMessages() {
        for (Message message : messages) {
            if (message.isUnread()) {
                return true;
            }
        }
        return false;
    }

    /** Sends as the authenticated user, who must be a participant. */
    public void send(Message message) {
        LayerClient client = getClient();
        String userId = client.getAuthenticatedUserId();
        if (userId == null || !participants.contains(userId)) {
            throw new IllegalStateException("not authenticated as a participant");
        }
        synchronized (this) {
            message.onSent(this, userId, messages.size(), true);
            messages.add(message);
        }
        client.notifyChanges(new LayerChange(LayerChange.Type.INSERT, message),
                new LayerChange(LayerChange.Type.UPDATE, this));
        client.deliver(this, message);
    }

    /** A message another participant sent, added unread at the end of this copy; used by LayerClient.deliver. */
    public Message receive(Message sent) {
        Message received = new Message(sent.getOptions(), sent.getMessageParts());
        synchronized (this) {
            received.onSent(this, sent.getSender().getUserId(), messages.size(), false);
            messages.add(received);
        }
        return received;
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        if (property == Property.HAS_UNREAD_MESSAGES) {
            return hasUnreadMessages();
        }
        Message last = getLastMessage();
        return last == null ? null : last.getSentAt();
    }
}
