/*
 * Shows a dialog that asks for the code sent to the phone number passed in the arguments, and
 * sends it as a ConfirmPhone request. A resend button asks for a new code with
 * ResendPhoneConfirmationCode. onAttach binds the host activity, which must implement
 * ConfirmPhoneDialogListener. onCreateDialog builds the view, and onShow wires the submit and
 * resend buttons once the buttons exist. Request callbacks update a preference and the balance
 * data, show toasts, report count events and notify the listener. Every button handler and
 * callback first checks that the fragment is still added and its activity is not finishing,
 * because a response can arrive after the dialog is gone.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ResendPhoneConfirmationCode;
import com.alrarel.client.api.settings.ConfirmPhone;
import com.alrarel.client.utils.ThreadPoolUtils;

/**
 * The host activity must implement ConfirmPhoneDialogListener, and the arguments must hold a
 * "phoneNumber" value, which is read with a plain cast to String.
 */
public class ConfirmPhoneDialog extends BaseAlraRelDialogFragment {

    public static final String TAG = ConfirmPhoneDialog.class.getSimpleName();

    AlraRelApplication mApplication;
    Client mAlraRelClient;
    /**
     * Read from the arguments in onCreateDialog, then used in the info text, the confirm request
     * and the resend request.
     */
    String mPhoneNumber;

    /**
     * Set from the host in onAttach, or again in onResume if it is still null. Both requests
     * report their success and failure through it.
     */
    ConfirmPhoneDialogListener mListener;
    /**
     * Null until onAttach. Every guard in this class tests it before touching the UI or calling
     * getString.
     */
    Activity mActivity;
    /**
     * Starts INVISIBLE, so it keeps its layout space. It becomes visible while a confirm request
     * runs, and is hidden with GONE on blank input or on an error.
     */
    View mProgressBar;
    EditText mTokenInput;
    BalanceManager balanceManager;

    /**
     * Callbacks to the host. Both complete callbacks go through
     * ThreadPoolUtils.startMainThreadTask, while both error callbacks are called directly inside
     * the error handler.
     */
    public interface ConfirmPhoneDialogListener {
        public void onConfirmPhoneComplete(DialogInterface dialog);
        public void onConfirmPhoneError(DialogInterface dialog);
        public void onResendSmsComplete(DialogInterface dialog);
        public void onResendSmsError(DialogInterface dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        // This cast requires the host's application object to be an AlraRelApplication; any other
        // class throws ClassCastException here.
        mApplication = (AlraRelApplication) getActivity().getApplication();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mAlraRelClient = mApplication.getAlraRelClient();

        // Bundle.get returns null for a missing key. A value of any type other than String fails
        // this cast.
        mPhoneNumber = (String) getArguments().get("phoneNumber");
        View view = inflater.inflate(R.layout.dialog_confirm_phone, null);
        TextView textView = (TextView) view.findViewById(R.id.settings_confirm_phone_info);
        textView.setText(getString(R.string.dialog_confirm_phone_info, mPhoneNumber));

        mProgressBar = view.findViewById(R.id.progress_bar);
        // INVISIBLE rather than GONE, so the layout does not shift when the bar is shown on
        // submit.
        mProgressBar.setVisibility(View.INVISIBLE);

        mTokenInput = (EditText) view.findViewById(R.id.settings_confirm_token_input);
        balanceManager = mApplication.getBalanceManager();

        // The positive and neutral listeners are null here because AlertDialog's own button
        // handlers dismiss the dialog. The real listeners are set on the Button views in onShow,
        // so the dialog stays open while a request runs and after an error.
        builder.setTitle(R.string.dialog_confirm_phone)
               .setView(view)
               .setPositiveButton(R.string.dialog_submit_text, null)    // overridden later
               .setNeutralButton(R.string.resend_sms, null)
               .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Fragment.getString throws IllegalStateException once the fragment is
                        // detached, so the isAdded check must come before any string lookup.
                        if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                            mAlraRelClient.count(
                                getString(R.string.k2_confirm_phone),
                                getString(R.string.k3_confirm_phone_dialog),
                                getString(R.string.k4_cancel)
                            );
                            // Unlike dismiss, cancel also fires the dialog's cancel listener.
                            dialog.cancel();
                        }
                    }
                });

        final Dialog dialog = builder.create();
        // getButton returns null until the dialog is shown, so all button wiring has to wait for
        // onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {

                    // Submit button
                    final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    // Have the cursor in the textView
                    mTokenInput.requestFocus();

                    // Enables submit only while the field holds text that Strings.isBlank rejects
                    // as blank. Together with setEnabled(false) below, submit stays disabled until
                    // something is typed.
                    mTokenInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence value, int start, int before, int count) {
                            if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                if (Strings.isBlank(value.toString())) {
                                    positiveButton.setEnabled(false);
                                } else {
                                    positiveButton.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable value) {}
                    });

                    // Handle "Done" from keyboard
                    mTokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // Only IME_ACTION_DONE is consumed. Other actions return false, so the
                            // keyboard's default handling still runs.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                // performClick runs the click listener below even while the button
                                // is disabled. So Done on an empty field reaches the blank-token
                                // branch instead of being ignored.
                                positiveButton.performClick();
                                handled = true;
                            }
                            return handled;
                        }
                    });

                    // Disabled after the watcher is attached so the dialog opens with submit off.
                    // Any text typed later re-enables it through onTextChanged.
                    positiveButton.setEnabled(false);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                String token = mTokenInput.getText().toString();
                                // Still needed because the keyboard's Done action can call this
                                // listener with an empty field. In that case no request is sent, a
                                // toast is shown, and the dialog stays open.
                                if (Strings.isBlank(token)) {
                                    mAlraRelClient.count(
                                        getString(R.string.k2_confirm_phone),
                                        getString(R.string.k3_confirm_phone_dialog),
                                        getString(R.string.k4_no_token)
                                    );
                                    mApplication.getToastHelper().showMessage(mActivity, R.string.forgot_password_token_incorrect);
                                    mProgressBar.setVisibility(View.GONE);
                                    return;
                                }
                                // The bar stays visible until a response arrives; only the error
                                // path hides it again.
                                mProgressBar.setVisibility(View.VISIBLE);

                                // dismiss keyboard
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mTokenInput.getWindowToken(), 0);

                                // The submit count is sent before the request, so it is recorded
                                // even when the request later fails.
                                mAlraRelClient.count(
                                    getString(R.string.k2_confirm_phone),
                                    getString(R.string.k3_confirm_phone_dialog),
                                    getString(R.string.k4_submit)
                                );

                                // Pairs the stored phone number with the typed code. Both
                                // callbacks repeat the attachment guard because they can run after
                                // the dialog is dismissed or the activity finishes.
                                AlraRelRequest<ConfirmPhone> alrarelRequest =
                                    new AlraRelRequest<ConfirmPhone> (
                                        new ConfirmPhone(mPhoneNumber, token),
                                        new AlraRelResponse.ResponseCallback() {
                                            @Override
                                            public void onResponse(AlraRelResponse response) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    // Only set operator once
                                                    String memberSetAlrarelOperatorKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.member_set_operator");
                                                    // The key is made per member by personalizedPrefKey,
                                                    // and a missing value reads as false. So the first
                                                    // success writes true, and later successes skip the
                                                    // write.
                                                    boolean member_set_operator = mApplication.getSharedPreferences().getBoolean(memberSetAlrarelOperatorKey, false);
                                                    if (!member_set_operator) {
                                                        SharedPreferenceManager.updateSharedPreferences(memberSetAlrarelOperatorKey, true);
                                                    }
                                                    // Balance data is refreshed from the confirm call's
                                                    // own API response, with no separate balance
                                                    // request.
                                                    balanceManager.updateBalanceData(response.getApiResponse());
                                                    mAlraRelClient.count(
                                                        getString(R.string.k2_confirm_phone),
                                                        getString(R.string.k3_confirm_phone_dialog),
                                                        getString(R.string.k4_complete)
                                                    );
                                                    // The listener is handed the onShow dialog
                                                    // parameter, through startMainThreadTask rather than
                                                    // being called directly.
                                                    ThreadPoolUtils.startMainThreadTask(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mListener.onConfirmPhoneComplete(dialog);
                                                        }
                                                    });
                                                }
                                            }
                                        },
                                        new AlraRelResponse.ErrorResponseCallback() {
                                            @Override
                                            public void onErrorResponse(AlraRelError error) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    // The error type is passed as an extra value, so
                                                    // failures can be told apart in the count data.
                                                    mAlraRelClient.count(
                                                        getString(R.string.k2_confirm_phone),
                                                        getString(R.string.k3_confirm_phone_dialog),
                                                        getString(R.string.k4_error),
                                                        error.getErrorType()
                                                    );
                                                    // The progress bar is hidden and the listener is
                                                    // told, but the dialog itself is not closed here, so
                                                    // the user can retype the code.
                                                    mApplication.getToastHelper().showError(mActivity, error);
                                                    mProgressBar.setVisibility(View.GONE);
                                                    mListener.onConfirmPhoneError(dialog);

                                                }
                                            }
                                        }
                                    );
                                // The request is handed to the application. Nothing here waits for
                                // it, and the results only come back through the two callbacks
                                // above.
                                mApplication.logAndHandleAPIRequest(alrarelRequest);
                            }
                        }
                    });

                    // Resend leaves the progress bar and the token field alone, so a typed code
                    // stays in place while a new one is requested.
                    Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                    neutralButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (isAdded() && mActivity != null && !mActivity.isFinishing()) {

                                // dismiss keyboard
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden before the request so the success or
                                // error toast is not covered.
                                imm.hideSoftInputFromWindow(mTokenInput.getWindowToken(), 0);

                                mAlraRelClient.count(
                                    getString(R.string.k2_confirm_phone),
                                    getString(R.string.k3_confirm_phone_dialog),
                                    getString(R.string.k4_resend_sms),
                                    getString(R.string.k5_submit)
                                );

                                // Only the phone number is sent. On success a short SMS note toast
                                // is shown before the listener is told.
                                AlraRelRequest<ResendPhoneConfirmationCode> alrarelRequest =
                                    new AlraRelRequest<ResendPhoneConfirmationCode> (
                                        new ResendPhoneConfirmationCode(mPhoneNumber),
                                        new AlraRelResponse.ResponseCallback() {
                                            @Override
                                            public void onResponse(AlraRelResponse response) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(
                                                        getString(R.string.k2_confirm_phone),
                                                        getString(R.string.k3_confirm_phone_dialog),
                                                        getString(R.string.k4_resend_sms),
                                                        getString(R.string.k5_complete)
                                                    );
                                                    mApplication.getToastHelper().showMessage(mActivity, R.string.sms_note_short);
                                                    ThreadPoolUtils.startMainThreadTask(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mListener.onResendSmsComplete(dialog);
                                                        }
                                                    });
                                                }
                                            }
                                        },
                                        new AlraRelResponse.ErrorResponseCallback() {
                                            @Override
                                            public void onErrorResponse(AlraRelError error) {
                                                if (isAdded() && mActivity != null && !mActivity.isFinishing()) {
                                                    mAlraRelClient.count(
                                                        getString(R.string.k2_confirm_phone),
                                                        getString(R.string.k3_confirm_phone_dialog),
                                                        getString(R.string.k4_resend_sms),
                                                        getString(R.string.k5_error),
                                                        error.getErrorType()
                                                    );
                                                    mApplication.getToastHelper().showError(mActivity, error);
                                                    // Unlike the confirm error path, this one has no
                                                    // progress bar to hide, because resend never showed
                                                    // it.
                                                    mListener.onResendSmsError(dialog);
                                                }
                                            }
                                        }
                                    );
                                mApplication.logAndHandleAPIRequest(alrarelRequest);
                            }
                        }
                    });
                }
            }
        });

        return dialog;
    }

    /**
     * Stores the host as both listener and activity. If the host does not implement the interface,
     * the cast error is rethrown with the activity's toString, which names the wrong host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (ConfirmPhoneDialogListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmPhoneDialogListener");
        }
    }

    /**
     * This refills mActivity and mListener if they are null. The cast here throws a plain
     * ClassCastException if the host is not a listener. The view event is counted on every resume,
     * not once per dialog. mAlraRelClient comes from onCreateDialog, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mListener == null) {
            mListener = (ConfirmPhoneDialogListener) getActivity();
        }

        mAlraRelClient.count(
            getString(R.string.k2_confirm_phone),
            getString(R.string.k3_confirm_phone_dialog),
            getString(R.string.k4_view)
        );
    }
}
