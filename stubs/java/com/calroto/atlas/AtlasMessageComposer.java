// Stand-in for the messaging UI kit com.calroto.atlas (no registry serves it): plain views over
// the local messaging stand-in com.calroto.sdk.
package com.calroto.atlas;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * A text field and a send button. What is typed is sent to the conversation as the app's JSON
 * message, seen by every participant. The listener may stop a send, or set the conversation first.
 */
public class AtlasMessageComposer extends LinearLayout {
    /** Extras of a push about a new message: the push text and the conversation id (a Uri). */
    public static final String MESSAGE_EXTRAS_KEY = "layer-push-message";
    public static final String CONVERSATION_ID_EXTRAS_KEY = "layer-conversation-id";
    static final String MIME_TYPE_MESSAGE = "application/json+alrarelMessageOptions";

    public interface Listener {
        /** False stops the send. */
        boolean beforeSend(Message message);

        void afterSend(Message message, Conversation conversation);
    }

    private final EditText input;
    private LayerClient client;
    private Conversation conversation;
    private Listener listener;

    public AtlasMessageComposer(Context context) {
        this(context, null);
    }

    public AtlasMessageComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setHint("Write a message");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("Send");
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable text) {
                if (client != null && conversation != null) {
                    client.sendTypingIndicator(conversation, text.length() > 0);
                }
            }
        });
    }

    public void init(LayerClient client, Conversation conversation) {
        this.client = client;
        this.conversation = conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || client == null || !client.isAuthenticated()) {
            return;
        }
        JSONObject json = new AlrarelMessage(text, "both_users", "default", null).toJson();
        MessagePart part = client.newMessagePart(MIME_TYPE_MESSAGE, json.toString().getBytes(Charset.forName("UTF-8")));
        MessageOptions options = new MessageOptions();
        try {
            // The push text the app's own sends carry: sender, message and its type.
            options.pushNotificationMessage(new JSONObject().put("sender", client.getAuthenticatedUserId())
                    .put("message", text).put("message_type", "default").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Message message = client.newMessage(options, Collections.singletonList(part));
        if (listener != null && !listener.beforeSend(message)) {
            return;
        }
        if (conversation == null) {
            return;
        }
        conversation.send(message);
        if (listener != null) {
            listener.afterSend(message, conversation);
        }
        input.setText("");
    }
}
