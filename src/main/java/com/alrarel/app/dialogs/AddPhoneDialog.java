/*
 * Builds a dialog that collects a phone number plus a mobile operator, and a circle when that
 * spinner is visible, then submits it as an AddPhone request. On creation it fires a GetOperator
 * request for the stored member country and language, and its response is passed with both
 * spinners to setOperatorSpinners. The confirm button exists only after the dialog is shown, so
 * all input wiring happens in the show listener. That wiring keeps the button enabled only while
 * the number and the required keys are non-blank, through togglePositiveButton. The host activity
 * must implement AddPhoneDialogListener and learns of success or failure through it. Every async
 * callback first checks that the fragment is added and the activity is alive, because getString
 * and the UI calls need an attached fragment.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.ResourceHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.AddPhone;
import com.alrarel.client.api.settings.ChangePrimaryEmail;

/**
 * Relies on onAttach running before onCreateDialog so that mActivity and mListener are set when
 * the dialog is built, and onResume refills them from getActivity if they are still null.
 */
public class AddPhoneDialog extends OperatorDialog implements OperatorDialog.GetOperatorRequestListener {
    public static final String TAG = "AddPhoneDialog";

    /**
     * The client is used both for the count analytics calls and indirectly through the
     * application's request queue.
     */
    Client mAlraRelClient;
    AlraRelApplication mApplication;
    AddPhoneDialogListener mListener;
    EditText mPhoneInput;
    /**
     * Stored as a field, but it is only created and queued inside onCreateDialog, once for each
     * dialog creation.
     */
    AlraRelRequest mGetOperatorRequest;
    View mProgressBar;
    /**
     * Set in onAttach and checked in every callback guard; a null or finishing activity makes the
     * callbacks return without doing anything.
     */
    Activity mActivity;

    /**
     * Required interface for hosts
     */
    public interface AddPhoneDialogListener {
        /**
         * Called from the AddPhone success callback with the shown dialog; this class does not
         * dismiss the dialog itself on success.
         */
        void onAddPhoneComplete(DialogInterface dialog);
        /**
         * Called after the error toast has been shown and the button state restored, so the dialog
         * is still open when the host receives it.
         */
        void onAddPhoneError(DialogInterface dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logs the lifecycle step for crash reports, and then builds the UI, queues the operator
        // lookup and returns the dialog unshown.
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        mApplication = (AlraRelApplication)this.getActivity().getApplication();
        final SharedPreferences prefs = mApplication.getSharedPreferences();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        mAlraRelClient = mApplication.getAlraRelClient();

        final View layoutView = inflater.inflate(R.layout.dialog_add_phone, null);
        mPhoneInput = (EditText) layoutView.findViewById(R.id.settings_add_phone_input);

        TextView phoneInfo = (TextView) layoutView.findViewById(R.id.settings_add_phone_info);
        phoneInfo.setText(R.string.settings_add_phone_info);

        mProgressBar = layoutView.findViewById(R.id.progress_bar);
        // Starts visible to cover the operator lookup; onShow and the lookup's success callback
        // set it to INVISIBLE, and the error paths set it to GONE.
        mProgressBar.setVisibility(View.VISIBLE);

        final KeyValueSpinner<CharSequence> phoneOperatorSpinner = (KeyValueSpinner) layoutView.findViewById(R.id.add_phone_operator_spinner);
        final KeyValueSpinner<CharSequence> phoneCircleSpinner = (KeyValueSpinner) layoutView.findViewById(R.id.add_phone_circle_spinner);
        // Hidden at creation, so requiresCircle is false and no circle key is demanded unless
        // something later makes this spinner visible.
        phoneCircleSpinner.setVisibility(View.GONE);

        // Get the member country and country code
        final String memberCountry = prefs.getString("com.alrarel.app.member_country", null);
        // Sent with the member country in the GetOperator request built below.
        String memberLanguage = mApplication.getLocaleManager().getMemberLanguage();

        EditText countryText = (EditText) layoutView.findViewById(R.id.settings_add_phone_country_text);
        // The country field stays empty when no member country is stored; the same possibly-null
        // value is still passed to the country-code lookup and the operator request.
        if (memberCountry != null) {
            countryText.setText(CountryLanguageMapper.getCountry(memberCountry).getStringId());
        }

        String countryCode = null;
        // The country code is looked up only when mActivity is set, which normally holds because
        // onAttach precedes onCreateDialog; a null code leaves the code field empty.
        if (mActivity != null) {
            countryCode = ResourceHelper.getCountryCode(mActivity, memberCountry);
        }
        EditText countryCodeText = (EditText) layoutView.findViewById(R.id.settings_add_phone_country_code_text);
        if (countryCode != null) {
            // Shown with a leading plus sign, so a code of 44 would display as "+44".
            countryCodeText.setText("+" + countryCode);
        }

        // Set the layout for the dialog
        builder.setTitle(R.string.settings_add_phone)
                .setView(layoutView)
                .setPositiveButton(R.string.dialog_add_text, null)
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The guard skips the analytics count and the explicit cancel when the
                        // fragment is detached, since getString needs an attached fragment.
                        if (AddPhoneDialog.this.isAdded() && mActivity != null) {
                            mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_cancel));
                            dialog.cancel();
                        }
                    }
                });

        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // getButton only returns the positive button once the dialog is shown, which is
                // why all button wiring lives in this listener.
                if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                final Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                // Hidden here even if the operator lookup has not yet answered; the lookup
                // callbacks update it again when they run.
                mProgressBar.setVisibility(View.INVISIBLE);

                mPhoneInput.requestFocus();
                mPhoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // The Done key submits only when the button is enabled, so the keyboard
                        // cannot bypass the same validation; the event is consumed either way.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (positiveButton.isEnabled()) {
                                positiveButton.performClick();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                mPhoneInput = (EditText) layoutView.findViewById(R.id.settings_add_phone_input);
                mPhoneInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        // Re-evaluates the button on every keystroke against the current spinner
                        // keys.
                        togglePositiveButton(positiveButton, charSequence.toString(), phoneOperatorSpinner, phoneCircleSpinner);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                // Changing the operator can complete or break the required set of inputs, so the
                // button state is recomputed here.
                phoneOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        String phoneNumber = mPhoneInput.getText().toString();
                        togglePositiveButton(positiveButton, phoneNumber, phoneOperatorSpinner, phoneCircleSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Recomputed for the circle as well, which only matters while the circle spinner
                // is visible.
                phoneCircleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        String phoneNumber = mPhoneInput.getText().toString();
                        togglePositiveButton(positiveButton, phoneNumber, phoneOperatorSpinner, phoneCircleSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Starts disabled because no number has been typed and no operator is selected
                // when the dialog first appears.
                positiveButton.setEnabled(false);
                // When the button is clicked make the api call
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        String phoneNumber = mPhoneInput.getText().toString();
                        mProgressBar.setVisibility(View.VISIBLE);

                        // Hide the keyboard when the add button is pushed.
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mPhoneInput.getWindowToken(), 0);

                        // The keys are checked again at submit time; a blank operator key is
                        // counted, shown as a toast, hides the progress bar and returns without a
                        // request.
                        String phoneOperatorKey = (String) phoneOperatorSpinner.getKey();
                        if (Strings.isBlank(phoneOperatorKey)) {
                            mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_no_operator));
                            mApplication.getToastHelper().showMessage(mActivity, R.string.add_phone_pick_operator);
                            mProgressBar.setVisibility(View.GONE);
                            return;
                        }
                        // Stays an empty string when no circle is required, and is sent like that
                        // in both the analytics count and the AddPhone request.
                        String phoneCircleKey= "";
                        if (requiresCircle(phoneCircleSpinner)) {
                            phoneCircleKey = (String) phoneCircleSpinner.getKey();
                            if (Strings.isBlank(phoneCircleKey)) {
                                mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_no_circle));
                                mApplication.getToastHelper().showMessage(mActivity, R.string.add_phone_pick_circle);
                                mProgressBar.setVisibility(View.GONE);
                                return;
                            }
                        }
                        mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_submit), phoneOperatorKey, phoneCircleKey);
                        // The request carries the raw typed number and the chosen keys; the
                        // success callback only counts and notifies the host, while the error
                        // callback also restores the UI.
                        AlraRelRequest mAddPhoneRequest = new AlraRelRequest<>(
                                new AddPhone(phoneNumber, phoneOperatorKey, phoneCircleKey), new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }
                                mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_complete));
                                mListener.onAddPhoneComplete(dialogInterface);
                            }
                        }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }
                                mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_error), error.getErrorType());
                                mApplication.getToastHelper().showError(mActivity, error);
                                mProgressBar.setVisibility(View.GONE);
                                // Re-enables the button from the current inputs so the user can
                                // retry, reversing the disable done just before the request was
                                // queued.
                                togglePositiveButton(positiveButton, mPhoneInput.getText().toString(), phoneOperatorSpinner, phoneCircleSpinner);
                                mListener.onAddPhoneError(dialogInterface);

                            }
                        });
                        // Disabled while the request is in flight so repeated taps cannot queue
                        // duplicate AddPhone requests.
                        positiveButton.setEnabled(false);
                        mApplication.logAndHandleAPIRequest(mAddPhoneRequest, false);
                    }
                });
            }
        });

        // Queued at creation, before the dialog is shown, so its response may arrive either before
        // or after onShow has wired the spinners.
        mGetOperatorRequest = new AlraRelRequest<>(
                new ChangePrimaryEmail.GetOperator(memberCountry, memberLanguage), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                mProgressBar.setVisibility(View.INVISIBLE);
                ChangePrimaryEmail.GetOperatorResponse getOperatorResponse = (ChangePrimaryEmail.GetOperatorResponse) response.getApiResponse();
                mAlraRelClient.count(getString(R.string.k2_get_operator), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_complete));
                // The spinners are filled from the response by setOperatorSpinners in the parent
                // class; until that happens the operator key is blank and the button cannot be
                // enabled.
                setOperatorSpinners(getOperatorResponse, mActivity, phoneOperatorSpinner,phoneCircleSpinner);
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                if (!AddPhoneDialog.this.isAdded() || mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // A failed operator lookup dismisses the whole dialog, since without operators the
                // form can never be completed; the error is still counted and shown.
                onGetOperatorRequestError(dialog);
                mAlraRelClient.count(getString(R.string.k2_get_operator), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_error), error.getErrorType());
                mApplication.getToastHelper().showError(mActivity, error);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mApplication.logAndHandleAPIRequest(mGetOperatorRequest, false);

        return dialog;
    }

    /**
     * Stores the activity as both listener and activity, and rethrows a failed cast with a message
     * naming the required interface.
     */
    @Override
    public void onAttach(Activity activity) {
        AlraRelApplication.logToCrashlytics("onAttach: " + TAG);
        super.onAttach(activity);

        try {
            mListener = (AddPhoneDialogListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AddPhoneDialogListener");
        }
    }

    @Override
    public void onResume() {
        AlraRelApplication.logToCrashlytics("onResume: " + TAG);
        super.onResume();

        // Restores references that may be missing when the fragment resumes without them; this
        // cast throws a plain ClassCastException if the activity lacks the interface.
        if (mActivity == null)
            mActivity = getActivity();

        if (mListener == null)
            mListener = (AddPhoneDialogListener) getActivity();

        // Tracks the screen and counts a view on every resume, not only on the first display.
        GoogleAnalyticsHelper.trackView(mActivity, R.string.scr_add_phone_dialog);
        mAlraRelClient.count(getString(R.string.k2_add_phone), getString(R.string.k3_add_phone_dialog), getString(R.string.k4_view));
    }

    @Override
    public void onGetOperatorRequestComplete(DialogInterface dialog) {
        // Intentionally does nothing, since the success path of the lookup is handled inside
        // onCreateDialog.
        return;
    }

    @Override
    public void onGetOperatorRequestError(DialogInterface dialog) {
      // Used by the lookup's error callback to close the dialog.
      dialog.dismiss();
    }

    /**
     * Enables the button only when the number and the operator key are non-blank, and also the
     * circle key while the circle spinner is visible; for example, number "12345" with operator
     * "op1" and a hidden circle spinner enables it, but a visible spinner with a blank circle key
     * disables it.
     */
    public void togglePositiveButton(Button positiveButton, String phoneNumber,
                                      KeyValueSpinner phoneOperatorSpinner, KeyValueSpinner phoneCircleSpinner) {
        String phoneOperatorKey = (String) phoneOperatorSpinner.getKey();
        if (requiresCircle(phoneCircleSpinner)) {
            String phoneCircleKey = (String) phoneCircleSpinner.getKey();
            if (Strings.isBlank(phoneNumber) || Strings.isBlank(phoneOperatorKey) ||
                    Strings.isBlank(phoneCircleKey)) {
                positiveButton.setEnabled(false);
            } else {
                positiveButton.setEnabled(true);
            }
        }
        else {
            if (Strings.isBlank(phoneNumber) || Strings.isBlank(phoneOperatorKey)) {
                positiveButton.setEnabled(false);
            } else {
                positiveButton.setEnabled(true);
            }
        }
    }

    /**
     * Visibility alone decides whether a circle is needed; INVISIBLE and GONE both count as not
     * required.
     */
    public boolean requiresCircle(KeyValueSpinner phoneCircleSpinner) {
        if(phoneCircleSpinner.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }
}
