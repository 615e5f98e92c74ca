/*
 * Shows the daily bonus check-in dialog. It opens on a spinner, sends a Checkin request once the
 * dialog is shown, and fills in the text when the request finishes. Title and button text depend
 * on whether the helper reports the bonus as now unlocked, and nowUnlockedAtCreate keeps that
 * answer for the body text. On success, the balance is updated when the response carries one and
 * the check-in is recorded; a response without bonus data dismisses the dialog. On error, the
 * dialog is filled from the helper's stored data. Each step sends a count under the daily check-in
 * key.
 */
package com.alrarel.app.dialogs.dailybonus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.Checkin;
import com.alrarel.client.api.member.DailyBonusResponse;
import com.alrarel.client.model.DailyBonusData;

public class DailyBonusDialog extends BaseAlraRelDialogFragment {

    static public String TAG = DailyBonusDialog.class.getSimpleName();

    AlraRelApplication mApplication;
    Client mAlraRelClient;
    SharedPreferences mSharedPreferences;
    BalanceManager balanceManager;

    private DailyBonusHelper dailyBonusHelper;

    /**
     * Captured once in onCreateDialog, so the body chosen in populateDialog matches the title and
     * button label chosen at the same moment.
     */
    private boolean nowUnlockedAtCreate;

    /**
     * Fills each reference only while it is still null, so the repeated calls from onAttach,
     * onCreateDialog and onResume never replace an existing helper. The application is read
     * through getActivity().
     */
    private void initCommonProps(){
        if(mApplication == null) {
            mApplication = (AlraRelApplication)getActivity().getApplication();
        }

        if(mAlraRelClient == null) {
            mAlraRelClient = mApplication.getAlraRelClient();
        }

        if(mSharedPreferences == null) {
            mSharedPreferences = mApplication.getSharedPreferences();
        }

        if (dailyBonusHelper == null) {
            dailyBonusHelper = new DailyBonusHelper(mApplication);
        }

        if(balanceManager == null) {
            balanceManager = mApplication.getBalanceManager();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        initCommonProps();

        nowUnlockedAtCreate = dailyBonusHelper.isNowUnlocked();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View layoutView = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.dialog_daily_bonus_not_locked, null);

        // The positive button gets a null listener, so tapping it only dismisses the dialog; the
        // title and label resource ids are resolved from the unlock state at this point.
        builder.setTitle(getDialogTitle())
               .setView(layoutView)
               .setPositiveButton(getDialogButtonText(), null);

        // Create the AlertDialog object and return it
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // The check-in starts from the show listener because the positive button exists only once
        // the dialog is shown, and creditUserForCheckin needs that button in order to hide it
        // behind the spinner.
        alert.setOnShowListener(
            new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    creditUserForCheckin(layoutView, positiveButton);
                }
            }
        );

        // Counts the prompt as displayed while the dialog is being built, before it is actually
        // shown.
        checkinDisplayedCounters();

        return alert;
    }

    /**
     * Counts the submit, clears the helper's recently-changed flag, builds the request with its
     * success and error callbacks, and shows the spinner before handing the request to the
     * application.
     */
    private void creditUserForCheckin(final View layoutView, final Button positiveButton) {
        mAlraRelClient.count(mApplication.getResources().getString(R.string.k2_daily_checkin),
                          mApplication.getResources().getString(R.string.k3_submit));

        dailyBonusHelper.clearlockedStatusRecentlyChangedFlag();

        AlraRelRequest request = new AlraRelRequest<>(new Checkin(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                final DailyBonusResponse checkinResponse = (DailyBonusResponse) response.getApiResponse();

                // A null balance leaves the stored balance untouched; only a response that carries
                // a balance updates it.
                if (checkinResponse.getBalance() != null) {
                    balanceManager.updateBalanceData(checkinResponse);
                }

                DailyBonusData data = checkinResponse.getDailyBonusData();

                if(data == null){
                    //no daily bonus data returned, exit the dialog
                    mAlraRelClient.count(
                            mApplication.getResources().getString(R.string.k2_daily_checkin),
                            mApplication.getResources().getString(R.string.k3_bad_checkin_data));

                    dismissAllowingStateLoss();
                } else {

                    // Recorded before the activity check below, so the check-in is kept even when
                    // the screen has gone away by the time the response arrives.
                    dailyBonusHelper.recordCheckin();

                    mAlraRelClient.count(
                            mApplication.getResources().getString(R.string.k2_daily_checkin),
                            mApplication.getResources().getString(R.string.k3_success));

                    // Views are touched only while the fragment is added to a live activity;
                    // otherwise the dialog is dismissed with state loss allowed, because state may
                    // already have been saved.
                    if(getActivity() == null || getActivity().isFinishing() || !isAdded()){
                        //Recording the checkin and incrementing balance should still happen in the background
                        dismissAllowingStateLoss();
                    } else {
                        populateDialog(layoutView, positiveButton);
                    }
                }
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // Nothing happens once the activity is gone. Otherwise the dialog is filled from
                // whatever bonus data the helper already holds, and populateDialog dismisses it if
                // there is none.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                populateDialog(layoutView, positiveButton);

                mAlraRelClient.count(
                        mApplication.getResources().getString(R.string.k2_daily_checkin),
                        mApplication.getResources().getString(R.string.k3_error));
            }
        });

        showSpinner(layoutView, positiveButton);

        mApplication.logAndHandleAPIRequest(request);
    }

    public void checkinDisplayedCounters(){
        mAlraRelClient.count(mApplication.getResources().getString(R.string.k2_daily_checkin),
                mApplication.getResources().getString(R.string.k3_display_prompt),
                mApplication.getResources().getString(R.string.k4_intro));
    }

    private Integer getDialogTitle() {
        //Shows the unlocked header when the daily bonus is now unlocked
        return dailyBonusHelper.isNowUnlocked() ? R.string.daily_bonus_dialog_unlocked_header :
            R.string.daily_bonus_dialog_default_header;
    }

    private Integer getDialogButtonText() {
        return dailyBonusHelper.isNowUnlocked() ? R.string.daily_bonus_dialog_unlocked_see_more_apps_button_text :
            R.string.daily_bonus_dialog_try_some_apps_button_text;
    }

    /**
     * Replaces the spinner with content. It returns at once when isActive() is false. It reads
     * bonus data from the helper rather than from a response, which lets the success and error
     * paths share it.
     */
    public void populateDialog(final View layoutView, final Button positiveButton) {
        if (!isActive()) return;

        DailyBonusData data = dailyBonusHelper.getDailyBonusData();

        if (data == null) {
            //no daily bonus data, exit the dialog
            dismissAllowingStateLoss();
        } else{
            toggleDailyBonusSpinner(layoutView, false);

            positiveButton.setVisibility(View.VISIBLE);

            View dialogContainer = layoutView.findViewById(R.id.daily_bonus_not_locked);

            dialogContainer.setVisibility(View.VISIBLE);

            TextView dailyBonusText = (TextView) layoutView.findViewById(R.id.daily_bonus_not_locked_text);
            TextView dailyBonusSubText = (TextView) layoutView.findViewById(R.id.daily_bonus_not_locked_subtext);

            // Chosen from nowUnlockedAtCreate rather than a fresh isNowUnlocked() call, so the
            // text follows the same state as the title set at creation, even though a check-in may
            // have been recorded since then.
            String subText;

            // Depending on whether the daily bonus is now unlocked or not, show different text.
            if (nowUnlockedAtCreate) {
                dailyBonusText.setVisibility(View.GONE);
                subText = dailyBonusHelper.getDailyBonusUnlockedSubtext();
            } else {
                dailyBonusText.setText(dailyBonusHelper.getDailyBonusDefaultText());
                dailyBonusText.setVisibility(View.VISIBLE);
                subText = dailyBonusHelper.getDailyBonusDefaultSubtext();
            }
            dailyBonusSubText.setText(subText);
        }
    }

    /**
     * onAttach and onResume both call initCommonProps so the references are set however the
     * fragment was created; only null fields are filled.
     */
    @Override
    public void onAttach(Activity activity) {
        initCommonProps();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        initCommonProps();
        super.onResume();
    }

    /**
     * Hides the button and the content container and shows the progress wheel; populateDialog
     * reverses each of these steps.
     */
    public void showSpinner(View layoutView, Button positiveButton) {
        //hide the positive button
        positiveButton.setVisibility(View.GONE);

        //hide the checkin content
        layoutView.findViewById(R.id.daily_bonus_not_locked).setVisibility(View.GONE);

        //show spinner
        toggleDailyBonusSpinner(layoutView, true);
    }

    /**
     * The progress wheel is looked up without a null check, so the layout must contain
     * R.id.progress_wheel.
     */
    public void toggleDailyBonusSpinner(View layoutView, Boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        layoutView.findViewById(R.id.progress_wheel).setVisibility(visibility);
    }

}
