/*
 * Shows a dialog that lets the user pick one of their confirmed email addresses and sends a
 * ChangePrimaryEmail request for the chosen one. onAttach stores the host activity as both
 * mListener and mActivity. onCreateDialog fills the spinner from the fragment arguments and wires
 * the buttons, and once the dialog is shown the positive button starts the request and passes its
 * outcome to the listener. The request is kept in mChangePrimaryEmailRequest so onCancel can
 * cancel it. Each view, tap and result is also passed to mAlraRelClient.count, and every click,
 * show and response callback first checks that the fragment is added and its activity not
 * finishing.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.ChangePrimaryEmail;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChangePrimaryEmailDialog extends BaseAlraRelDialogFragment {
    public static final String TAG = ChangePrimaryEmailDialog.class.getSimpleName();

    /**
     * Set in onAttach, or in onResume if still null, to the host activity; it receives the result
     * once the request ends.
     */
    ChangePrimaryEmailListener mListener;
    Activity mActivity;
    SharedPreferences mSharedPreferences;
    AlraRelApplication mApplication;
    /**
     * Null until the positive button is first tapped; the field holds the latest request so
     * onCancel can cancel it.
     */
    AlraRelRequest mChangePrimaryEmailRequest;
    Client mAlraRelClient;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        // The application object supplies the preferences, the client, request handling and the
        // toast helper used later in this dialog.
        mApplication = (AlraRelApplication) (getActivity()).getApplication();
        mSharedPreferences = mApplication.getSharedPreferences();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        mAlraRelClient = mApplication.getAlraRelClient();

        final View layoutView = inflater.inflate(R.layout.dialog_change_primary_email, null);
        TextView changePrimaryEmailTextView = (TextView) layoutView.findViewById(R.id.change_primary_email_info);
        changePrimaryEmailTextView.setText(R.string.change_primary_email_info);
        final KeyValueSpinner<CharSequence> emailSpinner = (KeyValueSpinner<CharSequence>) layoutView.findViewById(R.id.email_spinner);
        Map<String, String> emailMap = new LinkedHashMap<String, String>();
        final View progressBar = layoutView.findViewById(R.id.progress_bar);

        // The arguments must carry "currentPrimaryEmail" and a "confirmedEmails" list; the loop
        // calls size() on the list, so a missing list throws here.
        final String currentPrimaryEmail = getArguments().getString("currentPrimaryEmail");
        ArrayList<String> emailList = getArguments().getStringArrayList("confirmedEmails");
        int primaryEmailPosition = 0;
        // Keys are the list indexes as strings and values the addresses. With the list [a, b, c]
        // and current address b, the map becomes {"0"=a, "1"=b, "2"=c} and the position is 1. If
        // nothing matches, the position stays 0; if an address repeats, the last match wins.
        for (int i = 0; i < emailList.size(); i++) {
            emailMap.put(Integer.toString(i), emailList.get(i));
            if (emailList.get(i).equals(currentPrimaryEmail)) {
                primaryEmailPosition = i;
            }
        }
        // mActivity is already set here because onAttach runs before onCreateDialog.
        KeyValueSpinner.KeyValueAdapter<CharSequence> emailDataAdapter = KeyValueSpinner.KeyValueAdapter.create(mActivity, emailMap, R.layout.ui_spinner_item);
        emailDataAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        emailSpinner.setAdapter(emailDataAdapter);
        emailSpinner.setSelection(primaryEmailPosition);
        emailSpinner.setEnabled(true);

        // The positive button gets a null listener here; AlertDialog's own handler would dismiss
        // the dialog on a tap, so the real handler is set on the button in onShow, which keeps the
        // dialog open while the request runs.
        builder.setTitle(R.string.change_primary_email_title)
               .setView(layoutView)
               .setPositiveButton(R.string.set_primary_email_label, null)
               .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener()
               {
                   public void onClick(final DialogInterface dialog, final int id)
                   {
                       // getString needs the fragment to be attached, so the count call and the
                       // cancel are skipped once it is detached or the activity is finishing.
                       if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                           mAlraRelClient.count(getString(R.string.k2_change_primary_email), getString(R.string.k3_change_primary_email_dialog), getString(R.string.k4_cancel));

                           // Cancelling, not dismissing, routes through onCancel, which cancels
                           // any request still pending.
                           dialog.cancel();
                       }
                   }
               });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog) {

                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {

                    progressBar.setVisibility(View.GONE);

                    // The button exists only after the dialog is shown, which is why its listener
                    // is replaced here and not in the builder.
                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                        mAlraRelClient.count(getString(R.string.k2_change_primary_email), getString(R.string.k3_change_primary_email_dialog), getString(R.string.k4_submit));

                                        progressBar.setVisibility(View.VISIBLE);

                                        // The address is read from the spinner and then the
                                        // spinner is locked so the choice cannot change while the
                                        // request is in flight.
                                        final String newPrimaryEmailAddress = (String) emailSpinner.getValue();
                                        emailSpinner.setEnabled(false);

                                        mChangePrimaryEmailRequest = new AlraRelRequest<>(new ChangePrimaryEmail(newPrimaryEmailAddress), new AlraRelResponse.ResponseCallback() {

                                            @Override
                                            public void onResponse(final AlraRelResponse alraRelResponse) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(getString(R.string.k2_change_primary_email), getString(R.string.k3_change_primary_email_dialog), getString(R.string.k4_complete), newPrimaryEmailAddress);

                                                    // The success path does its view work and listener
                                                    // call through startMainThreadTask, so they run on
                                                    // the main thread.
                                                    ThreadPoolUtils.startMainThreadTask(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {

                                                            progressBar.setVisibility(View.GONE);

                                                            // The dialog is not closed in this class after a
                                                            // result; dismissing it is left to the listener,
                                                            // which gets the dialog for that.
                                                            mListener.onChangePrimaryEmailComplete(dialog);
                                                        }
                                                    });
                                                }
                                            }
                                        }, new AlraRelResponse.ErrorResponseCallback() {

                                            @Override
                                            public void onErrorResponse(AlraRelError alraRelError) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(getString(R.string.k2_change_primary_email), getString(R.string.k3_change_primary_email_dialog), getString(R.string.k4_error), alraRelError.getErrorType());
                                                    // The error is shown to the user, the progress bar
                                                    // is hidden, and the error reaches the listener; the
                                                    // spinner stays disabled.
                                                    mApplication.getToastHelper().showError(mActivity, alraRelError);

                                                    progressBar.setVisibility(View.GONE);

                                                    mListener.onChangePrimaryEmailError(dialog);
                                                }
                                            }
                                        });

                                        if (mChangePrimaryEmailRequest != null) {
                                            // The stored request is handed to the application,
                                            // which starts it; its callbacks then run as above.
                                            mApplication.logAndHandleAPIRequest(mChangePrimaryEmailRequest);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException that includes the activity's text.
            mListener = (ChangePrimaryEmailListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChangePrimaryEmailDialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills in the references if they are still unset. The cast throws ClassCastException for
        // a host without the listener. mAlraRelClient was set in onCreateDialog, which runs before
        // onResume.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mListener == null) {
            mListener = (ChangePrimaryEmailListener) getActivity();
        }

        // The view is recorded on every resume, so returning to the dialog counts again.
        GoogleAnalyticsHelper.trackView(mActivity, R.string.scr_change_primary_email);

        mAlraRelClient.count(getString(R.string.k2_change_primary_email), getString(R.string.k3_change_primary_email_dialog), getString(R.string.k4_view));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Only a request that was started is cancelled; before the first tap the field is null and
        // nothing happens.
        if (mChangePrimaryEmailRequest != null) {
            mAlraRelClient.cancelRequest(mChangePrimaryEmailRequest);
        }
    }

    public interface ChangePrimaryEmailListener {
        void onChangePrimaryEmailComplete(DialogInterface dialog);
        void onChangePrimaryEmailError(DialogInterface dialog);
    }

}
