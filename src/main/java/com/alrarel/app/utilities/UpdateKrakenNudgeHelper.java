/*
 * Decides, at most once per configurable interval, whether to ask the server for an upgrade
 * message, and shows it in a dialog when the member is eligible. The time of the last check lives
 * in shared preferences under one key; isItTimeToCheckVersion reads it and storeLastNudgeSeen
 * writes it. showDialog links these steps, sending the request through the application and passing
 * the reply to conditionallyShowUpgradeNudge. setUp must supply the activity before showDialog,
 * because the response callback uses it.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.UpdateKrakenDialog;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetUpgradeMessage;
import com.alrarel.client.api.member.GetUpgradeMessageResponse;

import java.util.Calendar;

public class UpdateKrakenNudgeHelper {
    private static final String TAG = "UpdateKrakenNudgeHelper";
    BaseAlraRelActionBarActivity activity;
    AlraRelApplication mAlraRelApplication;
    SharedPreferences mSharedPreferences;
    private DialogManager dialogManager;

    /**
     * Public so callers can change the interval; isItTimeToCheckVersion reads it on every call.
     */
    public int minHoursBetweenTwoNudges = 24;

    public UpdateKrakenNudgeHelper(AlraRelApplication mApplication) {
        mAlraRelApplication = mApplication;
        mSharedPreferences = mAlraRelApplication.getSharedPreferences();
        dialogManager = mAlraRelApplication.getDialogManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * True when the stored time is older than now minus the interval. The default of 0 means the
     * first call is always true; a check 23 hours ago gives false with the 24-hour interval.
     */
    public boolean isItTimeToCheckVersion() {
        Long lastChecked = mSharedPreferences.getLong("com.alrarel.app.time_kraken_version_checked", 0);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, -minHoursBetweenTwoNudges);
        if (time.getTimeInMillis() > lastChecked) {
            return true;
        }

        return false;
    }

    public void storeLastNudgeSeen() {
        Calendar rightNow = Calendar.getInstance();
        long inMillis = rightNow.getTimeInMillis();
        mSharedPreferences.edit().putLong("com.alrarel.app.time_kraken_version_checked", inMillis).apply();
    }

    public void showDialog() {
        if (isItTimeToCheckVersion()) {
            // The time is stored before the request is sent, so the next check waits a full
            // interval whether or not the request succeeds.
            storeLastNudgeSeen();
            AlraRelRequest upgradeMessageRequest = new AlraRelRequest<>(
                    new GetUpgradeMessage(), new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    GetUpgradeMessageResponse upgradeMessageResponse = (GetUpgradeMessageResponse) response.getApiResponse();
                    conditionallyShowUpgradeNudge(upgradeMessageResponse, activity);
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {

                }
            });
            mAlraRelApplication.logAndHandleAPIRequest(upgradeMessageRequest);
        }
    }

    /**
     * Shows the dialog only if the response says eligible and carries a non-null message, which is
     * passed to the dialog as its message argument.
     */
    public void conditionallyShowUpgradeNudge(GetUpgradeMessageResponse response, BaseAlraRelActionBarActivity activity) {
        if (response.isEligible() && response.getUpgradeMessage() != null) {
            Bundle arguments = new Bundle();
            arguments.putString(UpdateKrakenDialog.messageKey, response.getUpgradeMessage());
            UpdateKrakenDialog krakenDialog = new UpdateKrakenDialog();
            krakenDialog.setArguments(arguments);
            dialogManager.showDialog(activity, krakenDialog);
        }
    }
}
