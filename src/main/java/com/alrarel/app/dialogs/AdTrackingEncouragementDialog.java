/*
 * Builds an AlertDialog that asks the user to change ad tracking settings and offers a "do not
 * show again" checkbox, reporting each step through the client's count method and Google
 * Analytics. onAttach, or onResume as a fallback, supplies the activity and the listener, and
 * onCreateDialog builds the dialog. The show listener then wires both buttons once the dialog is
 * on screen. Each show raises a view counter in shared preferences, keyed by the stored id. Either
 * button stores a never-show flag under that id when the box is ticked, after which the positive
 * button hands off to onGoToSettings and the negative button cancels.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

public class AdTrackingEncouragementDialog extends BaseAlraRelDialogFragment {

    public static final String TAG = AdTrackingEncouragementDialog.class.getSimpleName();

    /**
     * Receives the positive-button click along with the dialog and the attached activity. The
     * instance comes from the application's getAdTrackingEncouragementHelper in onAttach.
     */
    public static interface GoogleAdIdEncouragementDialogListener {
        public void onGoToSettings(DialogInterface dialog, Activity activity);
    }

    /**
     * Set in onAttach or onResume. Every callback returns early when this is null or finishing, so
     * nothing is counted or stored once the activity goes away.
     */
    Activity mActivity;
    AlraRelApplication alraRelApplication;
    Client mAlraRelClient;
    GoogleAdIdEncouragementDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        final AlraRelApplication application = (AlraRelApplication) getActivity().getApplication();

        final SharedPreferences sharedPreferences = application.getSharedPreferences();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Get the client
        mAlraRelClient = application.getAlraRelClient();

        // Inflate and set the layout for the dialog. Pass null as the parent
        // view because its going in the dialog layout
        View layoutView = inflater.inflate(R.layout.dialog_ad_tracking_encouragement, null);

        TextView googleAdIdEncouragementText = (TextView) layoutView.findViewById(R.id.ad_tracking_encouragement_text);
        googleAdIdEncouragementText.setText(Html.fromHtml(getString(R.string.dialog_google_ad_id_encouragement_text)));

        TextView checkboxInfo = (TextView) layoutView.findViewById(R.id.ad_tracking_encouragement_checkbox_text);
        checkboxInfo.setText(getString(R.string.dialog_do_not_show_again));

        // Setup and create the dialog
        builder.setTitle(R.string.dialog_want_more_offers)
                .setView(layoutView)
                .setPositiveButton(R.string.dialog_change_settings, null)
                .setNegativeButton(R.string.dialog_cancel_text, null);

        // Both buttons get null listeners in the builder and are wired in onShow. getButton only
        // returns them once the dialog is shown, and a View.OnClickListener set on a button
        // replaces the default handling that dismisses the dialog on every click.
        final Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // Skip when the fragment is detached or the activity is gone
                if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                // Log view event
                mAlraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_google_ad_id_encouragement), getString(R.string.k4_view));

                // Track the view in Google Analytics
                GoogleAnalyticsHelper.trackView(mActivity, R.string.scr_google_ad_id_encouragement);

                // Increment view count
                final String mid = sharedPreferences.getString("com.alrarel.app.id", null);
                // The key embeds the stored id, so each id keeps its own count; mid is null when
                // no id is stored. Only an id that Strings.isBlank does not reject gets a counter.
                // Example: a stored count of 2 becomes 3 on this show.
                if (!Strings.isBlank(mid)) {
                    int viewCounter = sharedPreferences.getInt(".ad_tracking_encouragement_dialog_count." + mid, 0);
                    sharedPreferences.edit().putInt(".ad_tracking_encouragement_dialog_count." + mid, viewCounter + 1).apply();
                }

                Button positiveButton = ((AlertDialog) dialogInterface)
                        .getButton(DialogInterface.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skip when the fragment is detached or the activity is gone
                        if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        // The checkbox is read at click time, so its state when the button is
                        // pressed decides whether the never-show flag is written. The flag uses
                        // the same per-id key form as the counter.
                        CheckBox checkBox = (CheckBox) layoutView.findViewById(R.id.ad_tracking_encouragement_checkbox);

                        if (checkBox.isChecked() && !Strings.isBlank(mid)) {
                            // Save preference
                            sharedPreferences.edit().putBoolean(".never_show_ad_tracking_encouragement." + mid, true).apply();
                            // Track checkbox event
                            mAlraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_google_ad_id_encouragement), getString(R.string.k4_click), getString(R.string.k5_never_show_dialog_again_checkbox));
                        }

                        // Track positive button event
                        mAlraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_google_ad_id_encouragement), getString(R.string.k4_click));

                        // This handler does not dismiss the dialog itself. The listener receives
                        // dialogInterface and the activity.
                        mListener.onGoToSettings(dialogInterface, mActivity);
                    }
                });

                Button negativeButton = ((AlertDialog) dialogInterface)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skip when the fragment is detached or the activity is gone
                        if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        // Same checkbox handling as the positive button, so ticking the box and
                        // cancelling also stores the flag and counts the checkbox event before the
                        // cancel event.
                        CheckBox checkBox = (CheckBox) layoutView.findViewById(R.id.ad_tracking_encouragement_checkbox);

                        if (checkBox.isChecked() && !Strings.isBlank(mid)) {
                            // Save preference
                            sharedPreferences.edit().putBoolean(".never_show_ad_tracking_encouragement." + mid, true).apply();
                            // Track checkbox event
                            mAlraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_google_ad_id_encouragement), getString(R.string.k4_click), getString(R.string.k5_never_show_dialog_again_checkbox));
                        }

                        // Track cancel event
                        mAlraRelClient.count(getString(R.string.k2_offers), getString(R.string.k3_google_ad_id_encouragement), getString(R.string.k4_cancel));

                        // cancel rather than dismiss, so any cancel listener on the dialog runs
                        // before it closes.
                        dialog.cancel();
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mListener comes from the application rather than from the activity. A failed cast to
        // AlraRelApplication is rethrown as a new ClassCastException carrying the message below.
        try {

            mActivity = activity;

            alraRelApplication = (AlraRelApplication) activity.getApplication();

            mListener = alraRelApplication.getAdTrackingEncouragementHelper();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GoogleAdIdEncouragementDialogListener");
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Fallbacks for when onAttach did not set the fields: the activity comes from getActivity
        // and the listener from casting that activity. The cast throws ClassCastException if the
        // activity does not implement GoogleAdIdEncouragementDialogListener.
        if(mActivity == null){
            mActivity = getActivity();
        }

        if(mListener == null){
            mListener = (GoogleAdIdEncouragementDialogListener) getActivity();
        }
    }
}
