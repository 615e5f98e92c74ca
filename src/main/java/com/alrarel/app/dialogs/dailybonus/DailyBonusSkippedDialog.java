/*
 * Shows a notice about the daily bonus start offset, with a fixed title and an OK button whose
 * null listener just closes it. When the dialog is shown while the fragment is added to a running
 * activity, the spinner appears and is at once replaced by the offset title and description from
 * DailyBonusHelper. Building the dialog sends a view count and stores a true flag under a key
 * passed through personalizedPrefKey, marking that the dialog was seen.
 */
package com.alrarel.app.dialogs.dailybonus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.client.Client;

public class DailyBonusSkippedDialog extends BaseAlraRelDialogFragment {

    static public String TAG = DailyBonusSkippedDialog.class.getSimpleName();

    AlraRelApplication mApplication;
    Client mAlraRelClient;
    /**
     * Set in onAttach before initCommonProps runs, because initCommonProps reads the application
     * from it.
     */
    BaseAlraRelActionBarActivity mActivity;

    DailyBonusHelper mDailyBonusHelper;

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
                .inflate(R.layout.dialog_daily_bonus_offset, null);

        builder.setTitle(getDialogTitle())
                .setView(layoutView)
                .setPositiveButton(getDialogSkippedButtonText(), null);

        // Create the AlertDialog object and return it
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // Buttons exist only once the dialog is shown, so the lookup and filling happen here; if
        // the fragment is no longer attached to a running activity, nothing is changed.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // only populate while still attached to a running activity
                if(isAdded() && mActivity != null && !mActivity.isFinishing()) {
                    final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    showSpinner(layoutView, positiveButton);
                    populateDialog(layoutView, positiveButton);
                }
            }
        });

        //trigger analytics
        fireDialogShownCounters();

        //record the fact that this dialog has been shown
        mApplication.getSharedPreferences()
                .edit()
                .putBoolean(
                    mApplication.personalizedPrefKey(SharedPreferenceKeys.SEEN_SKIPPED_DAILY_BONUS_DIALOG), true
                 )
                .apply();

        // The seen flag is written with apply(), which saves asynchronously. It is set while the
        // dialog is built, even if the show listener later skips filling the views.
        return alert;
    }

    /**
     * Counts a view under the start-offset dialog key. Because onCreateDialog calls it, a
     * re-created dialog counts again.
     */
    public void fireDialogShownCounters(){
        mAlraRelClient.count(mApplication.getResources().getString(R.string.k2_checkin_start_offset_dialog),
                mApplication.getResources().getString(R.string.k3_view));
    }

    public Integer getDialogTitle() {
        return R.string.daily_bonus_dialog_default_header;
    }

    public Integer getDialogSkippedButtonText() {
        return R.string.ok_got_it;
    }

    /**
     * Fills the offset title and description from the helper, makes the container and button
     * visible, and hides the spinner last.
     */
    public void populateDialog(View layoutView, Button positiveButton) {

        LinearLayout dialogContainer = (LinearLayout) layoutView.findViewById(R.id.daily_bonus_offset);

        dialogContainer.setVisibility(View.VISIBLE);

        positiveButton.setVisibility(View.VISIBLE);

        TextView dailyBonusTitle = (TextView) layoutView.findViewById(R.id.daily_bonus_offset_title);

        dailyBonusTitle.setText(mDailyBonusHelper.getDailyBonusOffsetTitle());

        TextView dailyBonusDescription = (TextView) layoutView.findViewById(R.id.daily_bonus_offset_description);

        dailyBonusDescription.setText(mDailyBonusHelper.getDailyBonusOffsetDescription());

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
        // Fills only the fields that are still null and keeps existing references.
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
     * Unlike the other daily bonus dialogs, skips the change when the layout has no progress
     * wheel, so a layout without one does not throw here.
     */
    public void toggleDailyBonusSpinner(View layoutView, Boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        View progressWheel = layoutView.findViewById(R.id.progress_wheel);

        if(progressWheel != null) {
            progressWheel.setVisibility(visibility);
        }
    }
}
