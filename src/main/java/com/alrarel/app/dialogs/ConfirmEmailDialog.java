/*
 * Shows a dialog naming an email address taken from the fragment arguments and, when the positive
 * button is tapped, sends a ResendEmailConfirmation request for that address. onAttach stores the
 * host activity as mListener and mActivity, onCreateDialog builds the text and buttons, and the
 * positive handler attached in onShow starts the request and passes success or error to the
 * listener. The request is kept in mConfirmEmailRequest so a later tap or onCancel can cancel it.
 * mAlraRelClient.count records the view, each tap and each result, and every click, show and
 * response callback first checks that the fragment is added and its activity not finishing.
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
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ResendEmailConfirmation;
import com.alrarel.client.utils.ThreadPoolUtils;

public class ConfirmEmailDialog extends BaseAlraRelDialogFragment {
    public static final String TAG = ConfirmEmailDialog.class.getSimpleName();

    ConfirmEmailListener mListener;
    Activity mActivity;
    SharedPreferences mSharedPreferences;
    AlraRelApplication mApplication;
    /**
     * Null until the first tap; afterwards it holds the most recent request, the one a new tap or
     * onCancel cancels.
     */
    AlraRelRequest mConfirmEmailRequest;
    Client mAlraRelClient;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        mApplication = (AlraRelApplication) (getActivity()).getApplication();
        mSharedPreferences = mApplication.getSharedPreferences();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        mAlraRelClient = mApplication.getAlraRelClient();

        // The argument "emailAddress" is cast to String; it is shown in the text and sent with the
        // request.
        final String emailAddress = (String) getArguments().get("emailAddress");

        final View layoutView = inflater.inflate(R.layout.dialog_confirm_email, null);
        final TextView confirmEmailTextView = (TextView) layoutView.findViewById(R.id.confirm_email_info);
        // The address is substituted into the format resource, so that resource needs a matching
        // placeholder.
        confirmEmailTextView.setText(String.format(getString(R.string.confirm_email_dialog_text), emailAddress));
        final View progressBar = layoutView.findViewById(R.id.progress_bar);

        // As in the builder's usual use, the positive button gets no listener here; its handler is
        // set in onShow so a tap does not dismiss the dialog before the request ends.
        builder.setTitle(R.string.confirm_email_encouragement_title)
                .setView(layoutView)
                .setPositiveButton(R.string.email_encouragement_send_confirmation_button_text, null)
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        // getString needs an attached fragment, so nothing is counted or cancelled
                        // once it is detached or the activity is finishing.
                        if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                            mAlraRelClient.count(getString(R.string.k2_confirm_email), getString(R.string.k3_confirm_email_dialog), getString(R.string.k4_cancel));

                            // cancel() goes through onCancel, which stops any pending request.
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

                    // INVISIBLE keeps the bar's space in the layout, so showing it on a tap does
                    // not shift the dialog's contents.
                    progressBar.setVisibility(View.INVISIBLE);

                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                        mAlraRelClient.count(getString(R.string.k2_confirm_email), getString(R.string.k3_confirm_email_dialog), getString(R.string.k4_submit));

                                        progressBar.setVisibility(View.VISIBLE);

                                        // A new request is made on every tap and replaces the
                                        // field; the previous one is cancelled first.
                                        if (mConfirmEmailRequest != null) {
                                            mAlraRelClient.cancelRequest(mConfirmEmailRequest);
                                        }
                                        mConfirmEmailRequest = new AlraRelRequest<>(new ResendEmailConfirmation(emailAddress), new AlraRelResponse.ResponseCallback() {

                                            @Override
                                            public void onResponse(final AlraRelResponse alraRelResponse) {
                                                // A reply that arrives after detach or while the
                                                // activity is finishing is dropped without counting
                                                // or notifying.
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(getString(R.string.k2_confirm_email), getString(R.string.k3_confirm_email_dialog), getString(R.string.k4_complete), emailAddress);

                                                    // Hiding the bar and notifying the listener run
                                                    // through startMainThreadTask, on the main thread.
                                                    ThreadPoolUtils.startMainThreadTask(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {

                                                            progressBar.setVisibility(View.INVISIBLE);

                                                            // The dialog is passed on and not closed here; the
                                                            // listener decides what to do with it.
                                                            mListener.onConfirmEmailComplete(dialog);
                                                        }
                                                    });
                                                }
                                            }
                                        }, new AlraRelResponse.ErrorResponseCallback() {

                                            @Override
                                            public void onErrorResponse(AlraRelError alraRelError) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(getString(R.string.k2_confirm_email), getString(R.string.k3_confirm_email_dialog), getString(R.string.k4_error), alraRelError.getErrorType());
                                                    // The error is shown through the application's toast
                                                    // helper before the bar is hidden and the listener
                                                    // told.
                                                    mApplication.getToastHelper().showError(mActivity, alraRelError);

                                                    progressBar.setVisibility(View.GONE);

                                                    mListener.onConfirmEmailError(dialog);
                                                }
                                            }
                                        });
                                        // Handing the request to the application starts it; the
                                        // field already holds it, so onCancel can reach it.
                                        mApplication.logAndHandleAPIRequest(mConfirmEmailRequest);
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
            // Casting here makes a host without ConfirmEmailListener fail at attach time, with the
            // activity's text in the message.
            mListener = (ConfirmEmailListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ConfirmEmailListener");
        }
    }

    /**
     * Restores the references if unset. The cast throws for a host that does not implement the
     * listener. mAlraRelClient comes from onCreateDialog, which has already run.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mListener == null) {
            mListener = (ConfirmEmailListener) getActivity();
        }

        // Recorded on each resume, so the view is counted again whenever the dialog comes back to
        // the front.
        GoogleAnalyticsHelper.trackView(mActivity, R.string.scr_confirm_email_dialog);

        mAlraRelClient.count(getString(R.string.k2_confirm_email), getString(R.string.k3_confirm_email_dialog), getString(R.string.k4_view));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancels only a request that was started; before any tap the field is null.
        if (mConfirmEmailRequest != null) {
            mAlraRelClient.cancelRequest(mConfirmEmailRequest);
        }
    }

    public interface ConfirmEmailListener {
        void onConfirmEmailComplete(DialogInterface dialog);
        void onConfirmEmailError(DialogInterface dialog);
    }

}
