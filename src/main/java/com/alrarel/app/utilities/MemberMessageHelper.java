/*
 * Fetches a server-side member message at most once per interval and shows it as an in-app dialog,
 * a notification broadcast, or both. getMemberMessageAndDisplay checks the feature flag and the
 * last-checked time in shared preferences, stores the new time before sending, and on response
 * hands the result to displayMemberMessage. The dialog is shown on the activity passed to the most
 * recent setUp call.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.dialogs.MemberMessageDialog;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.member.GetMemberMessage;
import com.alrarel.client.api.member.GetMemberMessageResponse;

import java.util.Calendar;

public class MemberMessageHelper {

    private static final String TAG = "MemberMessageHelper";
    /**
     * Interval in hours; public and mutable, and read again on each isItTimeToGetMessages call.
     */
    public int minHoursBetweenMessages = 1;
    AlraRelApplication mAlraRelApplication;
    BaseAlraRelActionBarActivity activity;
    SharedPreferences mSharedPreferences;
    private DialogManager dialogManager;

    public MemberMessageHelper(AlraRelApplication mApplication) {
        mAlraRelApplication = mApplication;
        mSharedPreferences = mAlraRelApplication.getSharedPreferences();
        dialogManager = mAlraRelApplication.getDialogManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * True when the flag is on and the last check is older than minHoursBetweenMessages; with the
     * default of 1, a check 50 minutes ago fails and one 61 minutes ago passes.
     */
    public boolean isItTimeToGetMessages() {
        boolean result = false;
        if (mAlraRelApplication.getExperimentManager().isFeatureFlagEnabled(FeatureFlags.MEMBER_MESSAGES_ON)) {
            // Same personalized key that storeLastMessageChecked writes; a missing value reads as
            // 0, so the first call passes.
            Long lastChecked = mSharedPreferences.getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.time_member_message_checked"), 0);

            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, -minHoursBetweenMessages);

            if (time.getTimeInMillis() > lastChecked) {
                result = true;
            }
        }
        return result;
    }

    public void storeLastMessageChecked() {
        Calendar rightNow = Calendar.getInstance();

        long inMillis = rightNow.getTimeInMillis();

        mSharedPreferences.edit().putLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.time_member_message_checked"), inMillis).apply();
    }

    public void getMemberMessageAndDisplay() {
        if (isItTimeToGetMessages()) {
            // Stamped before the request is sent, and no error callback is given, so a failed
            // request still waits a full interval before the next try.
            storeLastMessageChecked();

            AlraRelRequest<GetMemberMessage> memberMessageRequest
                    = new AlraRelRequest<>(new GetMemberMessage(),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            GetMemberMessageResponse getMemberMessageResponse = (GetMemberMessageResponse) response.getApiResponse();

                            //Shows the member message as a dialog and/or push notification
                            displayMemberMessage(getMemberMessageResponse, activity);
                        }
                    }
            );

            mAlraRelApplication.logAndHandleAPIRequest(memberMessageRequest);
        }
    }

    public void displayMemberMessage(GetMemberMessageResponse response, BaseAlraRelActionBarActivity activity) {

        String message = response.getMessage();

        // Both hasMessage and a non-null text are required; the dialog and broadcast flags are
        // then checked separately, so one response can produce both.
        if (response.hasMessage() && message != null) {
            if (response.isDialog()) {
                displayDialog(message, activity);
            }

            if (response.isGcm()) {
                Client alraRelClient = mAlraRelApplication.getAlraRelClient();
                // Records receipt of a pushed message with the current time in milliseconds and
                // the message id.
                alraRelClient.count(mAlraRelApplication.getString(R.string.k2_pn_experiment),
                        mAlraRelApplication.getString(R.string.k3_pn_received), String.valueOf(System.currentTimeMillis()),
                        response.getMessageId());

                // Uses the app's default title string when the server's title is blank.
                displayGCM(response, (Strings.isBlank(response.getGcmTitle())) ? mAlraRelApplication.getString(R.string.member_message_title) : response.getGcmTitle());
            }
        }
    }

    public void displayDialog(String message, BaseAlraRelActionBarActivity activity) {
        Bundle arguments = new Bundle();
        arguments.putString(MemberMessageDialog.messageKey, message);

        MemberMessageDialog dialog = new MemberMessageDialog();
        dialog.setArguments(arguments);
        dialogManager.showDialog(activity, dialog);
    }

    public void displayGCM(GetMemberMessageResponse response, String title) {
        // Sends an app-wide broadcast with the GCM_RECEIVE action, carrying the message, title and
        // id as extras for whatever receiver is registered for that action.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.alrarel.app.GCM_RECEIVE");
        broadcastIntent.putExtra("message_key", "member_message_notification");
        broadcastIntent.putExtra("message", response.getMessage());
        broadcastIntent.putExtra("gcm_title", title);
        broadcastIntent.putExtra("message_id", response.getMessageId());


        mAlraRelApplication.sendBroadcast(broadcastIntent);
    }

}
