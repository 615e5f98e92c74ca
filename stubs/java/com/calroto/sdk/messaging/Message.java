// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A message made by LayerClient.newMessage. It is unsent until Conversation.send, which gives it
 * its conversation, sender, position and sent time.
 */
public class Message extends LayerObject {
    public enum Property { CONVERSATION, POSITION, SENT_AT, IS_UNREAD }

    private final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
    private final MessageOptions options;
    private final List<MessagePart> parts;
    private Conversation conversation;
    private Actor sender;
    private Date sentAt;
    private long position;
    private boolean read;

    public Message(MessageOptions options, List<MessagePart> parts) {
        this.options = options;
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    @Override
    public Uri getId() {
        return id;
    }

    @Override
    public Type getType() {
        return Type.MESSAGE;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public MessageOptions getOptions() {
        return options;
    }

    /** Null until sent. */
    public Conversation getConversation() {
        return conversation;
    }

    /** Null until sent. */
    public Actor getSender() {
        return sender;
    }

    public Date getSentAt() {
        return sentAt == null ? null : new Date(sentAt.getTime());
    }

    public boolean isSent() {
        return sentAt != null;
    }

    /** Whether the authenticated user has yet to see this message; one's own messages are read. */
    public boolean isUnread() {
        return isSent() && !read;
    }

    public void markAsRead() {
        LayerClient client;
        synchronized (this) {
            if (!isUnread()) {
                return;
            }
            read = true;
            client = conversation.getClient();
        }
        client.notifyChanges(new LayerChange(LayerChange.Type.UPDATE, this),
                new LayerChange(LayerChange.Type.UPDATE, conversation));
    }

    /** Called by Conversation.send. */
    synchronized void onSent(Conversation conversation, String senderId, long position, boolean read) {
        if (isSent()) {
            throw new IllegalStateException("message already sent");
        }
        this.conversation = conversation;
        this.sender = new Actor(senderId);
        this.position = position;
        this.read = read;
        this.sentAt = new Date();
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        switch ((Property) property) {
            case CONVERSATION: return conversation;
            case POSITION: return position;
            case SENT_AT: return sentAt;
            default: return isUnread();
        }
    }
}
