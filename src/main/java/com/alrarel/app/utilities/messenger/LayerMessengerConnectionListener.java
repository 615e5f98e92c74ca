/*
 * Relays connection-established callbacks from the messaging client to screens registered under
 * string tags.
 */
package com.alrarel.app.utilities.messenger;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerConnectionListener;

import java.util.HashMap;

public class LayerMessengerConnectionListener implements LayerConnectionListener {

    /**
     * One listener per tag; registering under an existing tag replaces the earlier one.
     */
    HashMap<String, MessagingConnectionListener> messagingConnectionListenerHashMap = new HashMap<>();

    @Override
    public void onConnectionConnected(LayerClient client) {
        // Register accepts null listeners, so each entry is checked before it is called.
        for(MessagingConnectionListener listener : messagingConnectionListenerHashMap.values()){
            if(listener != null){
                listener.onConnectionEstablished();
            }
        }
    }

    @Override
    public void onConnectionDisconnected(LayerClient client) {

    }

    @Override
    public void onConnectionError(LayerClient client, LayerException e) {

    }

    public interface MessagingConnectionListener{
        void onConnectionEstablished();
    }


    public void registerMessagingConnectionListener(String tag, MessagingConnectionListener listener){
        messagingConnectionListenerHashMap.put(tag, listener);
    }

    public void unregisterMessagingConnectionListener(String tag){
        messagingConnectionListenerHashMap.remove(tag);
    }
}
