/*
 * Listens on the main thread for client changes and, when a changed conversation has a participant
 * other than the current member whom the contacts provider does not know, asks
 * LayerMessengerManager to fetch contact data for conversation participants.
 */
package com.alrarel.app.utilities.messenger;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.SharedPreferenceKeys;

public class LayerNewConversationListener implements LayerChangeEventListener.MainThread {

    AlraRelApplication alraRelApplication;

    public LayerNewConversationListener(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    @Override
    public void onEventMainThread(LayerChangeEvent layerChangeEvent) {
        boolean needsUpdating = false;

        for (LayerChange layerChange : layerChangeEvent.getChanges()) {
            if (layerChange.getObjectType() == LayerObject.Type.CONVERSATION) {
                Conversation conversation = (Conversation) layerChange.getObject();
                String userMid = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");

                for (String mid : conversation.getParticipants() ) {
                    if (!userMid.equals(mid)) {
                        // Load participants if we don't already have users for this mid.
                        if (alraRelApplication.getMessengerContactsProvider().getParticipant(mid) == null) {
                            needsUpdating = true;
                        }
                    }
                }
            }
        }

        // Reloads participants on every change event, even when no conversation changed; the
        // server fetch below runs only when an unknown participant was found.
        alraRelApplication.getMessengerContactsProvider().runLoadParticipantsTask();

        if (needsUpdating) {
            alraRelApplication.getLayerMessengerManager().updateConversationParticipants();
        }
    }


}
