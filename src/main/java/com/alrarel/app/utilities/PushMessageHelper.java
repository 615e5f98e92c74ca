/*
 * Fetches push messages newer than a given fetch time, stores the fetch time from the reply, and
 * hands each message to NotificationIntentService. The fetch time lives in shared preferences.
 * getLastFetchDate supplies it, and seeds it with the current time in seconds when none is stored.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.pushmessages.PushMessage;
import com.alrarel.client.api.pushmessages.PushMessageRequest;
import com.alrarel.client.api.pushmessages.PushMessageResponse;

import java.util.Date;
import java.util.List;

public class PushMessageHelper extends BaseHelper {

    public static String TAG = "PushMessageHelper";

    public PushMessageHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void fetchNewMessages(long lastFetchDate) {
        // Only a success callback is given, so a failed fetch leaves the stored fetch time
        // unchanged.
        AlraRelRequest<PushMessageRequest> pushMessageRequest =
                new AlraRelRequest<>(
                        new PushMessageRequest(lastFetchDate),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                processReply((PushMessageResponse)response.getApiResponse());
                            }
                        });
        alraRelApplication.logAndHandleAPIRequest(pushMessageRequest);
    }

    private void processReply(PushMessageResponse pushMessageResponse) {
        // Store the fetch time, then launch intent to notification service

        setLastFetchDate(pushMessageResponse.getLastFetchTime());

        // Send all received messages to be handled by the Notification Handler
        List<PushMessage> pushMessages = pushMessageResponse.getPushMessages();
        // Each message starts the service with its own intent.
        for (PushMessage pushMessage : pushMessages) {
            relayToService(pushMessage);
        }

    }

    private void relayToService(PushMessage pushMessage) {

        Intent notificationIntent = new Intent(alraRelApplication.getBaseContext(), NotificationIntentService.class);
        // The message type goes under "message_key", and the parameter bundle is merged
        // afterwards, so a parameter with that same key would replace the type.
        notificationIntent.putExtra("message_key", pushMessage.getMessageType());
        notificationIntent.putExtras(pushMessage.getMessageParams());
        alraRelApplication.getBaseContext().startService(notificationIntent);
    }


    /*
    ****************************************************
    SharedPreferences Interactions
    ****************************************************
    */
    public long getLastFetchDate() {
        // The default of -1, or any stored value of 0 or below, is replaced by the current time
        // and written back.
        long lastFetchDate = sharedPreferences.getLong("com.alrarel.app.last_fetch_time", -1);
        if (lastFetchDate <= 0) {
            lastFetchDate = setDefaultLastFetchDate();
            Log.w(TAG, "Push Notification Last Fetch Time was never set. Setting to current time.");
        }
        return lastFetchDate;
    }

    public long getDefaultLastFetchDate() {
        // Seconds since the epoch; for example, 1,234,567,890 ms becomes 1,234,567.
        return new Date().getTime() / 1000;
    }

    public void setLastFetchDate(long newLastFetchDate) {
        sharedPreferences.edit()
                .putLong("com.alrarel.app.last_fetch_time", newLastFetchDate)
                .apply();
    }

    public long setDefaultLastFetchDate() {
        long defaultDate = getDefaultLastFetchDate();
        setLastFetchDate(defaultDate);
        return defaultDate;
    }

    /**
     * False when there is no application; otherwise the in-app push notification feature flag
     * decides.
     */
    public boolean isFeatureOn() {
        if (alraRelApplication == null) {
            return false;
        }
        return alraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.IN_APP_PUSH_NOTOFICATION);
    }
}
