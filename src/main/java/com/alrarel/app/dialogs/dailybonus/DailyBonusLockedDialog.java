/*
 * Shows a dialog saying the daily bonus is locked, with a fixed title and a positive button whose
 * null listener just closes it. When the dialog is shown, and only while the fragment is added to
 * a running activity, it shows the spinner and then at once fills the locked subtext from
 * DailyBonusHelper. No network request is made between these two steps. Building the dialog also
 * sends a count that the locked dialog was displayed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.client.Client;

public class DailyBonusLockedDialog extends BaseAlraRelDialogFragment {

    static public String TAG = DailyBonusLockedDialog.class.getSimpleName();

    AlraRelApplication mApplication;
    Client mAlraRelClient;
    SharedPreferences mSharedPreferences;
    /**
     * Set in onAttach and used instead of getActivity() by initCommonProps and the builder, so
     * onAttach must run before either of them.
     */
    BaseAlraRelActionBarActivity mActivity;

    private DailyBonusHelper mDailyBonusHelper;

    /**
     * Fills only null fields and dereferences mActivity, which is why onAttach assigns mActivity
     * before calling it.
     */
    private void initCommonProps(){
        if(mApplication == null) {
            mApplication = (AlraRelApplication)mActivity.getApplication();
        }

        if(mAlraRelClient == null) {
            mAlraRelClient = mApplication.getAlraRelClient();
        }

        if(mDailyBonusHelper == null) {
            mDailyBonusHelper = new DailyBonusHelper(mApplication);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        initCommonProps();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        final View layoutView = mActivity
                .getLayoutInflater()
                .inflate(R.layout.dialog_daily_bonus_locked, null);

        builder.setTitle(getDialogTitle())
                .setView(layoutView)
                .setPositiveButton(getDialogButtonText(), null);

        // Create the AlertDialog object and return it
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // The button lookup waits for the show event because AlertDialog creates its buttons only
        // when the dialog is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // only populate while still attached to a running activity
                if(isAdded() && mActivity != null && !mActivity.isFinishing()) {
                    final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    // showSpinner and populateDialog run back to back in the same call on the UI
                    // thread, so the spinner is turned off again before the screen next redraws.
                    showSpinner(layoutView, positiveButton);
                    populateDialog(layoutView, positiveButton);
                }
            }
        });

        // Counted when the dialog is built, not when it is shown.
        checkinDisplayedCounters();

        return alert;
    }

    public void checkinDisplayedCounters(){
        mAlraRelClient.count(mApplication.getResources().getString(R.string.k2_daily_checkin),
                mApplication.getResources().getString(R.string.k3_checkin_locked_dialog_displayed));
    }

    /**
     * Always returns the locked header; unlike DailyBonusDialog, the title does not depend on the
     * unlock state.
     */
    public Integer getDialogTitle() {
        return R.string.daily_bonus_dialog_locked_header;
    }

    public Integer getDialogButtonText() {
        return R.string.daily_bonus_dialog_try_some_apps_button_text;
    }

    /**
     * The container, subtext and progress wheel ids must all exist in the locked layout, or
     * findViewById returns null and the calls that follow throw.
     */
    public void populateDialog(View layoutView, Button positiveButton) {

        LinearLayout dialogContainer = (LinearLayout) layoutView.findViewById(R.id.daily_bonus_locked);

        dialogContainer.setVisibility(View.VISIBLE);

        positiveButton.setVisibility(View.VISIBLE);

        TextView dailyBonusSubText = (TextView) layoutView.findViewById(R.id.daily_bonus_locked_subtext);

        dailyBonusSubText.setText(mDailyBonusHelper.getDailyBonusLockedSubtext());

        toggleDailyBonusSpinner(layoutView, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseAlraRelActionBarActivity, or the cast throws ClassCastException.
        mActivity = (BaseAlraRelActionBarActivity) activity;
        // Runs before super.onAttach and depends only on the mActivity assigned just above.
        initCommonProps();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Only fields that are still null are filled, so existing references are kept.
        initCommonProps();
        super.onResume();
    }

    public void showSpinner(View layoutView, Button positiveButton) {
        //hide the positive button
        positiveButton.setVisibility(View.GONE);

        //show spinner
        toggleDailyBonusSpinner(layoutView, true);
    }

    /**
     * Unlike DailyBonusSkippedDialog, there is no null check on the progress wheel here.
     */
    public void toggleDailyBonusSpinner(View layoutView, Boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        layoutView.findViewById(R.id.progress_wheel).setVisibility(visibility);
    }
}
