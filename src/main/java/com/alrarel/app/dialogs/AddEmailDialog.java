/*
 * Shows a dialog where the user types an email address, validates it locally, and sends it with an
 * AddEmail request through the application's logAndHandleAPIRequest. The add button stays disabled
 * while the input is blank. It is wired in the show listener so a click does not close the dialog.
 * A server suggestion shows an autocorrect hint and keeps the dialog open, while a plain success
 * or an error goes to the AddEmailDialogListener that onAttach takes from the activity. The first
 * submit asks the server to autocorrect, and resubmitting the exact text that drew a suggestion
 * turns autocorrect off.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.Validators;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.AddEmail;
import com.alrarel.client.api.settings.AddEmailResponse;
import com.alrarel.client.utils.ThreadPoolUtils;

public class AddEmailDialog extends BaseAlraRelDialogFragment {

    public static final String TAG = AddEmailDialog.class.getSimpleName();

    /**
     * Both methods receive the dialog. This class does not dismiss it after a success or an error,
     * so closing it is left to the receiving activity.
     */
    public static interface AddEmailDialogListener {
        public void onAddEmailComplete(DialogInterface dialog);
        public void onAddEmailError(DialogInterface dialog);
    }

    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the dialog. */
    AddEmailDialogListener mListener;

    // Set in onAttach
    Activity mActivity;

    AlraRelApplication mApplication;

    /**
     * Assigned in onCreateDialog and looked up again in onShow from the same layout view and id.
     * The submit handler reads its text at click time.
     */
    EditText mEmailInput;

    // Stores the current email address before correction (if it is corrected).
    // If the original email address is resubmitted then it is assumed that the user
    // prefers to use the original email.
    String mEmailBeforeCorrection;

    /**
     * Set in onCreateDialog. onResume counts a view through it on every resume.
     */
    Client mAlraRelClient;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        mApplication = (AlraRelApplication) getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Get the client
        mAlraRelClient = mApplication.getAlraRelClient();

        // Inflate and set the layout for the dialog. Pass null as the parent
        // view because its going in the dialog layout
        View layoutView = inflater.inflate(R.layout.dialog_add_email, null);

        mEmailInput = (EditText) layoutView.findViewById(R.id.settings_add_email_input);

        TextView addEmailInfo = (TextView) layoutView.findViewById(R.id.settings_add_email_info);
        addEmailInfo.setText(R.string.settings_add_email_info);

        final TextView autocorrectTextView = (TextView) layoutView.findViewById(R.id.settings_add_email_autocorrect);
        // Stays hidden until a response carries a non-blank suggestion.
        autocorrectTextView.setVisibility(View.GONE);

        // Made invisible on show and visible while a request is out. Each response or error
        // callback hides it again.
        final View progressBar = layoutView.findViewById(R.id.progress_bar);

        // Setup and create the dialog
        builder.setTitle(R.string.settings_add_email)
                .setView(layoutView)
                .setPositiveButton(R.string.dialog_add_text, null)
                .setNegativeButton(R.string.dialog_cancel_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Skip when the fragment is detached or the activity is gone
                                if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }

                                mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_cancel));
                                dialog.cancel();
                            }
                        });

        final Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // Skip when the fragment is detached or the activity is gone
                if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);

                Button positiveButton = ((AlertDialog) dialogInterface)
                        .getButton(DialogInterface.BUTTON_POSITIVE);

                // Starts disabled. The text watcher below enables it only while the input is not
                // blank, so an empty field cannot reach validation.
                positiveButton.setEnabled(false);

                // Replacing the button's View.OnClickListener after show keeps the dialog open on
                // click. This lets it keep showing the toast for invalid input, the progress bar
                // and the autocorrect hint.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skip when the fragment is detached or the activity is gone
                        if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_submit));

                        final String email = mEmailInput.getText().toString();

                        // An invalid address stops here with a count and a toast. No request is
                        // sent, and the dialog stays open with the text unchanged.
                        if (!Validators.isValidEmail(email)) {
                            mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_invalid_email_address));
                            mApplication.getToastHelper().showMessage(
                                    mActivity,
                                    R.string.invalid_email_address);
                            return;
                        }

                        progressBar.setVisibility(View.VISIBLE);

                        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);

                        inputMethodManager.hideSoftInputFromWindow(mEmailInput.getWindowToken(), 0);

                        // mEmailBeforeCorrection starts null, so the first submit always sends
                        // true. Example: text X draws a suggestion, so mEmailBeforeCorrection
                        // becomes X. Resubmitting X then sends false, while editing it to Y sends
                        // true.
                        Boolean performAutocorrect = !email.equals(mEmailBeforeCorrection);

                        AlraRelRequest<AddEmailResponse> request = new AlraRelRequest<AddEmailResponse>(new AddEmail(
                                email, performAutocorrect),
                                new AlraRelResponse.ResponseCallback() {
                                    @Override
                                    public void onResponse(AlraRelResponse response) {

                                        // Skip when the fragment is detached or the activity is gone
                                        if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                                            return;
                                        }

                                        AddEmailResponse addEmailResponse = (AddEmailResponse) response.getApiResponse();
                                        final String suggestion = addEmailResponse.getSuggestion();

                                        // UI changes are posted through
                                        // ThreadPoolUtils.startMainThreadTask. The count and
                                        // listener calls run on whichever thread delivers the
                                        // response.
                                        ThreadPoolUtils.startMainThreadTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        // A non-blank suggestion shows the hint and leaves the
                                        // listener uncalled, so the user can accept or resubmit.
                                        // Otherwise the submit counts as complete with the address
                                        // and goes to onAddEmailComplete.
                                        if (!Strings.isBlank(suggestion)) {
                                            ThreadPoolUtils.startMainThreadTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Recording the submitted text here is what lets the
                                                    // next submit of the same text turn autocorrect off.
                                                    mEmailBeforeCorrection = email;
                                                    autocorrectTextView.setText(getString(R.string.add_email_autocorrect, suggestion));
                                                    autocorrectTextView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_email_autocorrect), email, suggestion);
                                        } else {
                                            mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_complete), email);
                                            // Send the event to the listening activity
                                            mListener.onAddEmailComplete(dialog);
                                        }
                                    }
                                }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {

                                // Skip when the fragment is detached or the activity is gone
                                if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }

                                // Counts the error type, shows it as a toast, hides the progress
                                // bar and passes the dialog to onAddEmailError. The add button
                                // stays enabled for another try.
                                mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_error), error.getErrorType());
                                mApplication.getToastHelper().showError(
                                        mActivity,
                                        error);
                                progressBar.setVisibility(View.GONE);
                                mListener.onAddEmailError(dialog);
                            }
                        }
                        );
                        mApplication.logAndHandleAPIRequest(request);
                    }
                });

                // Same view as the field set in onCreateDialog, looked up from the layout view
                // this closure holds.
                mEmailInput = (EditText) layoutView.findViewById(R.id.settings_add_email_input);

                mEmailInput.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Skip when the fragment is detached or the activity is gone
                        if (!isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        // The button is enabled exactly when Strings.isBlank rejects the current
                        // text as not blank. For example, typing and then clearing the field
                        // disables it again.
                        if (Strings.isBlank(s.toString())) {
                            positiveButton.setEnabled(false);
                        } else {
                            positiveButton.setEnabled(true);
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * The hosting activity must implement AddEmailDialogListener. Otherwise the cast fails and is
     * rethrown as a ClassCastException naming the interface.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (AddEmailDialogListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {                    // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                               + " must implement AddEmailDialogListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure the listening activity is set
        if (mActivity == null) {
            mActivity = getActivity();
        }

        // As in onAttach, this cast throws ClassCastException if the activity does not implement
        // AddEmailDialogListener.
        if (mListener == null) {
            mListener = (AddEmailDialogListener)getActivity();
        }

        // Runs on every resume, so a dialog brought back to the foreground counts another view. It
        // needs mAlraRelClient already set by onCreateDialog.
        mAlraRelClient.count(getString(R.string.k2_add_email), getString(R.string.k3_add_email_dialog), getString(R.string.k4_view));
    }
}
