// Stand-in for the messaging SDK com.calroto.sdk (no registry serves it): a working local copy
// that keeps everything in memory on this device.
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/** Told on the main thread. A challenge is answered with LayerClient.answerAuthenticationChallenge. */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);

    void onDeauthenticated(LayerClient client);
}
