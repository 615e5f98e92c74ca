// Stand-in for the messaging UI kit com.calroto.atlas (no registry serves it): plain views over
// the local messaging stand-in com.calroto.sdk.
package com.calroto.atlas;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first. The user's own messages sit on the right; others'
 * carry the sender's name. Showing a message marks it read.
 */
public class AtlasMessagesList extends ListView implements LayerChangeEventListener.MainThread {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private LayerClient client;
    private Atlas.ParticipantProvider provider;
    private Conversation conversation;
    private final List<Message> messages = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    public AtlasMessagesList(Context context) {
        super(context);
    }

    public AtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasMessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(LayerClient client, Atlas.ParticipantProvider provider) {
        this.client = client;
        this.provider = provider;
        setAdapter(adapter);
    }

    public void setConversation(Conversation conversation, Atlas.ParticipantProvider provider) {
        this.conversation = conversation;
        this.provider = provider;
        updateValues();
    }

    public void updateValues() {
        messages.clear();
        texts.clear();
        if (client != null && conversation != null) {
            String userId = client.getAuthenticatedUserId();
            List<Message> all = client.executeQuery(Query.builder(Message.class)
                    .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
                    .sortDescriptor(Message.Property.POSITION, true)
                    .build());
            for (Message message : all) {
                String text = getMessageText(message, provider, userId);
                if (text != null) {
                    messages.add(message);
                    texts.add(text);
                }
                message.markAsRead();
            }
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            setSelection(messages.size() - 1);
        }
    }

    @Override
    public void onEventMainThread(LayerChangeEvent event) {
        if (conversation == null) {
            return;
        }
        for (LayerChange change : event.getChanges()) {
            Object changed = change.getObject();
            if (changed instanceof Message && ((Message) changed).getConversation() == conversation
                    && change.getChangeType() != LayerChange.Type.UPDATE) {
                updateValues();
                return;
            }
        }
    }

    /**
     * The text that userId is to see, or null when the message is not for them. A message in the
     * app's JSON form has a visibility: "user_only" is for its sender, "contact_only" for the others;
     * a "%1$s" in it is filled with the name of the participant it names.
     */
    static String getMessageText(Message message, Atlas.ParticipantProvider provider, String userId) {
        StringBuilder text = new StringBuilder();
        boolean fromUser = message.getSender() != null && message.getSender().getUserId().equals(userId);
        for (MessagePart part : message.getMessageParts()) {
            String content = new String(part.getData(), UTF8);
            if (part.getMimeType().equals(AtlasMessageComposer.MIME_TYPE_MESSAGE)) {
                AlrarelMessage appMessage = new AlrarelMessage(content);
                if (!appMessage.isValid()
                        || ("user_only".equals(appMessage.getVisibility()) && !fromUser)
                        || ("contact_only".equals(appMessage.getVisibility()) && fromUser)) {
                    continue;
                }
                if (appMessage.getParticipantMid() != null && provider != null) {
                    appMessage.formatMessageWithParticipant(provider.getParticipant(appMessage.getParticipantMid()));
                }
                content = appMessage.getMessage();
            } else if (!part.getMimeType().startsWith("text/")) {
                continue;
            }
            text.append(text.length() > 0 ? "\n" : "").append(content);
        }
        return text.length() > 0 ? text.toString() : null;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                TextView sender = new TextView(getContext());
                sender.setTypeface(Typeface.DEFAULT_BOLD);
                row.addView(sender);
                row.addView(new TextView(getContext()));
            }
            Message message = messages.get(position);
            String senderId = message.getSender().getUserId();
            boolean fromUser = client != null && senderId.equals(client.getAuthenticatedUserId());
            TextView sender = (TextView) row.getChildAt(0);
            sender.setText(Atlas.getName(provider, senderId));
            sender.setVisibility(fromUser ? GONE : VISIBLE);
            ((TextView) row.getChildAt(1)).setText(texts.get(position));
            row.setGravity(fromUser ? Gravity.END : Gravity.START);
            return row;
        }
    }
}
