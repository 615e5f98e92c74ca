// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/** Told on the main thread when a participant starts or stops typing in a conversation. */
public interface LayerTypingIndicatorListener {
    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, boolean typing);
}
