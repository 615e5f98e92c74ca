/*
 * Shows a dialog where the member picks the mobile operator for a given phone number, plus a
 * circle when the circle spinner is shown, then saves that choice on the server. Building the
 * dialog at once sends a GetOperator request for the member's country and language. Its response
 * is passed, together with both spinners, to setOperatorSpinners from OperatorDialog; its failure
 * shows an error and dismisses the dialog. Save stays disabled until isOperatorCircleSet passes,
 * then sends SetOperator. On success the member's operator is flagged in shared preferences,
 * balance data is updated, top-up info is requested and the host's listener is called. Each
 * callback returns early once the fragment is detached or its activity is finishing.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.ChangePrimaryEmail;
import com.alrarel.client.api.settings.SetOperator;
import com.alrarel.client.api.settings.SetOperatorResponse;
import com.alrarel.client.utils.ThreadPoolUtils;

/**
 * Acts as its own GetOperatorRequestListener, so a failed operator lookup reaches
 * onGetOperatorRequestError and closes the dialog.
 */
public class SetOperatorDialog extends OperatorDialog implements OperatorDialog.GetOperatorRequestListener {
    public static final String TAG = "SetOperatorDialog";

    SetOperatorDialogListener mListener;

    SharedPreferences mSharedPreferences;
    BalanceManager balanceManager;

    /**
     * Replaced by a new request on each Save click.
     */
    AlraRelRequest mSetOperatorRequest;
    /**
     * Created once per onCreateDialog call and sent right away.
     */
    AlraRelRequest mGetOperatorRequest;
    AlraRelApplication mApplication;
    String mPhoneNumber;
    Client mAlraRelClient;

    /**
     * Set in onAttach, or in onResume if still null; every callback checks it before touching
     * views.
     */
    Activity mActivity;

    View mProgressBar;

    /**
     * Stores the phone number under "phoneNumber", the key onCreateDialog reads back; building the
     * dialog without this argument would make getArguments() return null there.
     */
    public static SetOperatorDialog newInstance(String phoneNumber) {
        SetOperatorDialog fragment = new SetOperatorDialog();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        super.onCreate(savedInstanceState);
        mApplication = (AlraRelApplication) getActivity().getApplication();
        mPhoneNumber = getArguments().getString("phoneNumber");
        mSharedPreferences = mApplication.getSharedPreferences();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The client is kept both in a field, which onResume uses, and in a final local that the
        // callbacks capture.
        final Client alraRelClient = mAlraRelClient = mApplication.getAlraRelClient();
        // Country and language select which operators the GetOperator request returns.
        final String country = mApplication.getLocaleManager().getMemberCountry();
        final String language = mApplication.getLocaleManager().getMemberLanguage();

        final View dialogView = inflater.inflate(R.layout.dialog_set_operator, null);
        TextView setOperatorTextView = (TextView) dialogView.findViewById(R.id.settings_set_operator_info);
        setOperatorTextView.setText(getString(R.string.set_operator_dialog_main_text, mPhoneNumber));
        mProgressBar = dialogView.findViewById(R.id.progress_bar);
        final KeyValueSpinner<CharSequence> phoneOperatorSpinner = (KeyValueSpinner<CharSequence>) dialogView.findViewById(R.id.phone_operator_spinner);
        final KeyValueSpinner<CharSequence> phoneCircleSpinner = (KeyValueSpinner<CharSequence>) dialogView.findViewById(R.id.phone_circle_spinner);
        // The circle spinner starts hidden; while it is GONE, isOperatorCircleSet ignores it and
        // Save sends a null circle.
        phoneCircleSpinner.setVisibility(View.GONE);

        balanceManager = mApplication.getBalanceManager();

        // The positive button gets a null listener so that AlertDialog does not dismiss on click;
        // the real handler is set in onShow.
        builder.setTitle(R.string.settings_edit_phone)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_save_text, null)
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        dialog.cancel();
                    }
                });
        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                mProgressBar.setVisibility(View.INVISIBLE);
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Starts disabled until the spinner listeners below find a non-blank operator, and
                // a circle where needed.
                b.setEnabled(false);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }

                        String phoneOperator = (String) phoneOperatorSpinner.getKey();
                        String phoneCircle = null;
                        // phoneCircle stays null unless the circle spinner is visible.
                        if (phoneCircleSpinner.getVisibility() == View.VISIBLE) {
                            phoneCircle = (String) phoneCircleSpinner.getKey();
                        }

                        alraRelClient.count(
                                getString(R.string.k2_set_operator),
                                getString(R.string.k3_set_operator_dialog),
                                getString(R.string.k4_submit),
                                phoneOperator,
                                phoneCircle
                        );

                        // Sends the phone number with the chosen operator and circle; the success
                        // callback expects a SetOperatorResponse.
                        mSetOperatorRequest = new AlraRelRequest(new SetOperator(mPhoneNumber, phoneOperator, phoneCircle), new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }

                                // Hiding the progress bar is posted as a main-thread task.
                                ThreadPoolUtils.startMainThreadTask(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                SetOperatorResponse setOperatorResponse = (SetOperatorResponse) response.getApiResponse();

                                SharedPreferences.Editor sharedPrefsEditor = mSharedPreferences.edit();
                                // Sets a per-member flag, with the key built by
                                // personalizedPrefKey, recording that this member's operator is
                                // set; apply writes it asynchronously.
                                sharedPrefsEditor.putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.member_set_operator"), true);
                                sharedPrefsEditor.apply();
                                // Balance data is refreshed from the same response, then top-up
                                // info is requested.
                                balanceManager.updateBalanceData(setOperatorResponse);
                                mApplication.getTopUpManager().requestTopUpInfo();

                                alraRelClient.count(
                                        getString(R.string.k2_set_operator),
                                        getString(R.string.k3_set_operator_dialog),
                                        getString(R.string.k4_complete));

                                ThreadPoolUtils.startMainThreadTask(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The host gets the dialog and is left to decide
                                                // whether to close it; nothing here dismisses it on
                                                // success.
                                                mListener.onSetOperatorComplete(dialog);
                                            }
                                        });
                            }
                        }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                                    return;
                                }

                                alraRelClient.count(
                                        getString(R.string.k2_set_operator),
                                        getString(R.string.k3_set_operator_dialog),
                                        getString(R.string.k4_error),
                                        error.getErrorType());
                                mApplication.getToastHelper().showError(mActivity, error);
                                // Save stays disabled on error; the host's onSetOperatorError
                                // receives the dialog.
                                mProgressBar.setVisibility(View.GONE);
                                mListener.onSetOperatorError(dialog);
                            }
                        });
                        // Hands the request to the application, which logs and sends it.
                        mApplication.logAndHandleAPIRequest(mSetOperatorRequest);
                    }
                });

                phoneOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Both spinners run this same check, so a change to either one
                        // re-evaluates Save.
                        boolean enabled = isOperatorCircleSet(phoneOperatorSpinner, phoneCircleSpinner);
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                phoneCircleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        boolean enabled = isOperatorCircleSet(phoneOperatorSpinner, phoneCircleSpinner);
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        // Fetches the operator list for the member's country and language as soon as the dialog is
        // created.
        mGetOperatorRequest = new AlraRelRequest(new ChangePrimaryEmail.GetOperator(country, language), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                ChangePrimaryEmail.GetOperatorResponse getOperatorResponse = (ChangePrimaryEmail.GetOperatorResponse) response.getApiResponse();
                // The response is cast to GetOperatorResponse and handed with both spinners to
                // setOperatorSpinners, which decides what they show.
                setOperatorSpinners(getOperatorResponse, mActivity, phoneOperatorSpinner, phoneCircleSpinner);
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                if ((!isAdded()) || mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                alraRelClient.count(
                        getString(R.string.k2_get_operator),
                        getString(R.string.k3_set_operator_dialog),
                        getString(R.string.k4_error),
                        error.getErrorType());
                mApplication.getToastHelper().showError(mActivity, error);
                mProgressBar.setVisibility(View.GONE);
                // Routes the failure through this class's own listener method, which dismisses the
                // dialog.
                onGetOperatorRequestError(dialog);
            }
        });
        mApplication.logAndHandleAPIRequest(mGetOperatorRequest, false);

        return dialog;
    }

    /**
     * Determine if the phone circle and operator have been set
     */
    protected boolean isOperatorCircleSet(KeyValueSpinner phoneOperatorSpinner, KeyValueSpinner phoneCircleSpinner) {
        boolean set = false;
        // Example: operator key "x" with the circle spinner GONE gives true; with the circle
        // visible and a blank circle key it gives false; a blank operator key or a null spinner
        // always gives false.
        if (phoneOperatorSpinner != null && phoneCircleSpinner != null) {
            String operator = (String) phoneOperatorSpinner.getKey();
            if (!Strings.isBlank(operator)) {
                if (phoneCircleSpinner.getVisibility() == View.GONE) {
                    set = true;
                } else {
                    String circle = (String) phoneCircleSpinner.getKey();
                    if (!Strings.isBlank(circle)) {
                        set = true;
                    }
                }
            }
        }
        return set;
    }

    @Override
    public void onGetOperatorRequestComplete(DialogInterface dialog) {
    }

    @Override
    public void onGetOperatorRequestError(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * The host activity must implement this, or onAttach throws. Both methods receive this dialog.
     */
    public interface SetOperatorDialogListener {
        void onSetOperatorComplete(DialogInterface dialog);

        void onSetOperatorError(DialogInterface dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        AlraRelApplication.logToCrashlytics("onAttach: " + TAG);
        super.onAttach(activity);

        try {
            // A cast failure is rethrown with a message naming the activity.
            mListener = (SetOperatorDialogListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetOperatorDialogListener");
        }
    }

    @Override
    public void onResume() {
        AlraRelApplication.logToCrashlytics("onResume: " + TAG);
        super.onResume();

        // Fills the activity and listener from getActivity() if onAttach left them null. Each
        // resume tracks a screen view and counts one view event, using the client set in
        // onCreateDialog.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mListener == null) {
            mListener = (SetOperatorDialogListener) getActivity();
        }

        GoogleAnalyticsHelper.trackView(mActivity, R.string.scr_set_operator_dialog);

        mAlraRelClient.count(getString(R.string.k2_set_operator),
                getString(R.string.k3_set_operator_dialog),
                getString(R.string.k4_view));
    }
}
