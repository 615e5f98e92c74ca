/*
 * Caches the server's free-messaging compensation state in per-user shared preferences and answers
 * UI questions from it. storeData writes a server snapshot and stamps the request time;
 * incrementMessagesProgress then counts only messages sent after that stamp, while
 * refreshNumberOfMessagesSent lets a higher server count overtake the local one. claimCompensation
 * asks the server for a compensation and stores the returned snapshot. When the count rose by
 * exactly one, it plays the banner and progress animations in sequence. It updates the balance on
 * every response. The getters all read the same keys and fall back to zero or false before
 * anything is stored.
 */
package com.alrarel.app.utilities.messenger;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.calroto.sdk.messaging.Message;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.ClaimMessagingCompensation;
import com.alrarel.client.api.messenger.ClaimMessagingCompensationResponse;
import com.alrarel.client.model.messaging.MessagingCompensationData;

import java.util.ArrayList;
import java.util.Date;

public class MessagingCompensationHelper {

    AlraRelApplication alraRelApplication;

    public MessagingCompensationHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * Null data is ignored. The current time is stored as the latest request time, which
     * incrementMessagesProgress uses as the cut-off for counting sent messages.
     */
    public void storeData(MessagingCompensationData messagingCompensationData) {

        if(messagingCompensationData != null) {
            Date date = new Date();
            // The compensation amount is stored as a float, so digits beyond float precision are
            // lost; the dialog-seen flag is taken from whether compensation has started.
            alraRelApplication.getSharedPreferences().edit()
                    .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_LATEST_REQUEST_TIME), date.getTime())
                    .putFloat(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_COMEPENSATION_AMOUNT), new Float(messagingCompensationData.getCompensationAmount().doubleValue()))
                    .putInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_TIMES_COMPENSATED), messagingCompensationData.getTimesCompensated())
                    .putInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_NUMBER_OF_ALLOWED_COMPENSATIONS), messagingCompensationData.getNumberOfAllowedCompensations())
                    .putInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_NUMBER_OF_MESSAGES_PER_COMPENSATION), messagingCompensationData.getMessagesPerCompensation())
                    .putBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_DIALOG_SEEN), messagingCompensationData.getCompensationStarted())
                    .apply();
            // Progress is written separately because it may only move forward here: a lower server
            // count leaves the local one untouched.
            refreshNumberOfMessagesSent(messagingCompensationData);
        }
    }

    // Since the local messages progress is only incremented as the user sends new messages, it might be running behind
    // the server value if the server value goes up on a separate client.
    public void refreshNumberOfMessagesSent(MessagingCompensationData messagingCompensationData) {

        long numberOfMessagesServer = messagingCompensationData.getMessagesProgress();

        // only update if the server value is ahead of the local value
        if (numberOfMessagesServer > getNumberOfMessages()) {
            alraRelApplication.getSharedPreferences().edit()
                    .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_MESSAGES_PROGRESS), numberOfMessagesServer)
                    .apply();
        }

    }

    /**
     * Like the getters below, reads a key scoped by personalizedPrefKey and returns 0 until
     * storeData has stored a value for it.
     */
    public float getCompensationAmount() {
        return  alraRelApplication.getSharedPreferences().getFloat(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_COMEPENSATION_AMOUNT), 0);
    }

    public int getTimesCompensated() {
        return alraRelApplication.getSharedPreferences().getInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_TIMES_COMPENSATED), 0);
    }

    public int getNumberOfAllowedCompensations() {
        return alraRelApplication.getSharedPreferences().getInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_NUMBER_OF_ALLOWED_COMPENSATIONS), 0);
    }

    public int getMessagesPerCompensation() {
        return alraRelApplication.getSharedPreferences().getInt(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_NUMBER_OF_MESSAGES_PER_COMPENSATION), 0);
    }

    /**
     * Local count of messages toward the next compensation, raised by incrementMessagesProgress
     * and by higher server snapshots.
     */
    public long getNumberOfMessages() {
        return alraRelApplication.getSharedPreferences().getLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_MESSAGES_PROGRESS), 0);
    }

    /**
     * Milliseconds since the epoch of the last storeData call, or 0 if none, in which case every
     * message with a send time counts.
     */
    public long getLatestCompensationTime() {
        return  alraRelApplication.getSharedPreferences().getLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_LATEST_REQUEST_TIME), 0);
    }

    /**
     * Counts a message if it was sent after the last stored request time, or if it is not marked
     * sent yet. For example, with a stored time of 1000, a message sent at 900 is skipped, one
     * sent at 1100 adds one, and an unsent message adds one regardless of its send time.
     */
    public void incrementMessagesProgress(Message message) {
        if((message.getSentAt() != null && message.getSentAt().getTime() > getLatestCompensationTime()) || !message.isSent()) {
            long previousMessages = getNumberOfMessages();
            alraRelApplication.getSharedPreferences().edit()
                    .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_MESSAGES_PROGRESS), previousMessages+1)
                    .apply();
        }
    }

    public boolean getHasSeenDialog() {
        return  alraRelApplication.getSharedPreferences().getBoolean(alraRelApplication.personalizedPrefKey((SharedPreferenceKeys.FREE_MESSAGING_DIALOG_SEEN)), false);
    }

    /**
     * True only while the dialog is unseen and a positive amount is stored; with nothing stored
     * the amount is 0 and this returns false.
     */
    public boolean timeToShowDialog() {
        return (!getHasSeenDialog() && getCompensationAmount() > 0.00);
    }

    /**
     * Needs a non-zero experiment variant and a count not yet past the limit. With 3 allowed
     * compensations, a count of 3 still shows free messaging and a count of 4 hides it, matching
     * the end condition in claimCompensation.
     */
    public boolean shouldShowFreeMessaging() {
        return (alraRelApplication.getExperimentManager().getExperimentVariant(R.string.messaging_compensation_v2) != 0) &&
                getTimesCompensated() <= getNumberOfAllowedCompensations();
    }

    public void claimCompensation() {
        // Captured before the request so the response can be compared with the count the device
        // knew when claiming.
        final int timesCompensatedPreviously = getTimesCompensated();
        AlraRelRequest claimMessagingCompensationAlraRelRequest = new AlraRelRequest<ClaimMessagingCompensation>(new ClaimMessagingCompensation(),
                new AlraRelResponse.ResponseCallback<ClaimMessagingCompensation>() {

                    @Override
                    public void onResponse(AlraRelResponse<ClaimMessagingCompensation> claimMessagingCompensationAlraRelResponse) {
                        // The cast relies on this request's response body being a
                        // ClaimMessagingCompensationResponse.
                        ClaimMessagingCompensationResponse claimMessagingCompensationResponse = (ClaimMessagingCompensationResponse)claimMessagingCompensationAlraRelResponse.getApiResponse();
                        // Storing first stamps a new request time, so messages sent before this
                        // claim stop counting toward progress.
                        storeData(claimMessagingCompensationResponse.getMessagingCompensationData());
                        int timesCompensatedNow = claimMessagingCompensationResponse.getMessagingCompensationData().getTimesCompensated();
                        // Only an increase of exactly one fires the counter and plays animations;
                        // an unchanged count, or a jump of several from another client, skips them
                        // while the stored data and balance are still updated.
                        if((timesCompensatedNow - timesCompensatedPreviously) == 1) {
                            // Fire new counter
                            fireCompensatedCounter();

                            // Each banner call below receives this list, and the collected
                            // animators are then played one after another.
                            final ArrayList<Animator> listOfAnimators = new ArrayList<android.animation.Animator>();
                            // After a first compensation, when the previous count was 0, only the
                            // progress animation runs, with no success banner.
                            if (timesCompensatedPreviously != 0) {
                                // Sync the local progress with the server before the success banner is shown.
                                alraRelApplication.getSharedPreferences().edit()
                                        .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.FREE_MESSAGING_MESSAGES_PROGRESS), claimMessagingCompensationResponse.getMessagingCompensationData().getMessagesProgress())
                                        .commit();

                                // Unlike refreshNumberOfMessagesSent, the write above replaces the
                                // progress even when the server value is lower, and commit writes
                                // it synchronously before the banner reads it through a fresh
                                // helper.
                                alraRelApplication.getConversationsListHelper().showSuccessBanner(new MessagingCompensationHelper(alraRelApplication), listOfAnimators);
                                // More compensations than allowed ends free messaging; for example
                                // a fourth compensation with 3 allowed ends it, while the third
                                // only updates progress.
                                if (claimMessagingCompensationResponse.getMessagingCompensationData().getTimesCompensated() > claimMessagingCompensationResponse.getMessagingCompensationData().getNumberOfAllowedCompensations()) {
                                    // All allowed compensations are used up, so free messaging ends.
                                    fireEndFreeMessagingCounter();
                                    alraRelApplication.getConversationsListHelper().endFreeMessaging(listOfAnimators);
                                } else {
                                    alraRelApplication.getConversationsListHelper().updateFreeMessagingProgress(new MessagingCompensationHelper(alraRelApplication), listOfAnimators);
                                }
                            } else {
                                // update progress only
                                alraRelApplication.getConversationsListHelper().updateFreeMessagingProgress(new MessagingCompensationHelper(alraRelApplication), listOfAnimators);
                            }
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playSequentially(listOfAnimators);
                            animatorSet.start();
                        }

                        // The balance is updated on every successful response, whether or not the
                        // compensation count changed.
                        alraRelApplication.getBalanceManager().updateBalanceData(claimMessagingCompensationResponse);
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError alraRelError) {
                    }
                });
        // The request is handed to the application to log and send; results arrive only through
        // the callbacks above.
        alraRelApplication.logAndHandleAPIRequest(claimMessagingCompensationAlraRelRequest);
    }

    /**
     * Both counters tag the event with the member id read from the unscoped MEMBER_ID key, or an
     * empty string if none is stored.
     */
    private void fireCompensatedCounter() {
        final String userMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging), alraRelApplication.getString(R.string.k3_free_messaging),
                alraRelApplication.getString(R.string.k4_compensated), userMID);
    }

    /**
     * Fired only when a claim pushes the count past the allowed number.
     */
    private void fireEndFreeMessagingCounter() {
        final String userMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging), alraRelApplication.getString(R.string.k3_free_messaging),
                alraRelApplication.getString(R.string.k4_ended_banner_shown), userMID);
    }
}
