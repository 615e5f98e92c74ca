// Stand-in for the messaging UI kit com.calroto.atlas (no registry serves it): plain views over
// the local messaging stand-in com.calroto.sdk.
package com.calroto.atlas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;

import java.util.LinkedHashSet;
import java.util.Set;

/** Names who, other than the user, is typing in the conversation; hidden while no one is. */
public class AtlasTypingIndicator extends TextView implements LayerTypingIndicatorListener {
    private Conversation conversation;
    private Atlas.ParticipantProvider provider;
    private final Set<String> typists = new LinkedHashSet<>();

    public AtlasTypingIndicator(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public AtlasTypingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void init(Conversation conversation, Atlas.ParticipantProvider provider) {
        this.conversation = conversation;
        this.provider = provider;
        typists.clear();
        setVisibility(GONE);
    }

    @Override
    public void onTypingIndicator(LayerClient client, Conversation conversation, String userId, boolean typing) {
        if (conversation != this.conversation || userId.equals(client.getAuthenticatedUserId())) {
            return;
        }
        if (typing) {
            typists.add(userId);
        } else {
            typists.remove(userId);
        }
        StringBuilder names = new StringBuilder();
        for (String typist : typists) {
            names.append(names.length() > 0 ? ", " : "").append(Atlas.getName(provider, typist));
        }
        setText(names + (typists.size() == 1 ? " is typing" : " are typing"));
        setVisibility(typists.isEmpty() ? GONE : VISIBLE);
    }
}
