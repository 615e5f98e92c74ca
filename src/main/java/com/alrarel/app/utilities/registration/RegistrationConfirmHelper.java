package com.alrarel.app.utilities.registration;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActivity;
import com.alrarel.app.activities.FacebookConnectActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.facebook.FacebookHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.CheckConfirmationCode;

/**
 * The confirmation step of phone registration: the member types the code sent by SMS, the code is
 * checked, and the Facebook step (which may be skipped) completes the registration through
 * FacebookHelper.confirmRegistrationAndRedirect.
 */
public class RegistrationConfirmHelper extends BaseRegistrationHelper {
    private EditText codeInput;
    private TextView info;
    private Button confirmButton;
    private ScrollView scrollView;

    public RegistrationConfirmHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUpViews(EditText codeInput, TextView info, Button confirmButton, ScrollView scrollView, View layoutOverLay) {
        this.codeInput = codeInput;
        this.info = info;
        this.confirmButton = confirmButton;
        this.scrollView = scrollView;
        this.registrationLayoutOverLay = layoutOverLay;
    }

    /**
     * Without a pending registration there is nothing to confirm, so the member goes back to
     * registration.
     */
    public void resume() {
        if (Strings.isBlank(sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY, null))) {
            sendToRegistration();
            return;
        }
        hideProgressActivity();
        if (info != null) {
            info.setText(activity.getString(R.string.dialog_confirm_phone_info, getFormattedConfirmationPhoneNumber()));
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    public void confirmPhoneManually() {
        final String code = codeInput == null ? "" : codeInput.getText().toString().trim();
        if (Strings.isBlank(code)) {
            alraRelApplication.getToastHelper().showMessage(activity, R.string.invalid_confirmation_code);
            return;
        }
        final String method = ConfirmationMethod.FORM.asCounter();
        String token = sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY, "");
        showProgressActivity();
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
        alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest<>(new CheckConfirmationCode(token, code, method),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        // The Facebook step finishes the registration with this code.
                        Intent intent = new Intent(activity, FacebookConnectActivity.class);
                        intent.putExtra(FacebookHelper.SOURCE_INTENT_KEY, FacebookHelper.ConnectPromptSource.REGISTRATION_FB_REQUIRED.paramValue());
                        intent.putExtra(FacebookHelper.PHONE_CONFIRMATION_CODE, code);
                        intent.putExtra(FacebookHelper.PHONE_CONFIRMATION_METHOD, method);
                        intent.putExtra("loginCredential", getConfirmationPhoneNumber());
                        activity.startActivity(intent);
                        activity.finish();
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(final AlraRelError error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressActivity();
                                if (confirmButton != null) {
                                    confirmButton.setEnabled(true);
                                }
                                alraRelApplication.getToastHelper().showError(activity, error);
                            }
                        });
                    }
                }));
    }

    /**
     * Drops the pending registration and starts over.
     */
    public void restartRegistration() {
        sharedPreferences.edit().remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY).apply();
        sendToRegistration();
    }

    /**
     * A new code comes with a new registration request, so the member returns to the registration
     * form, which keeps the number they entered.
     */
    public void resendConfirmationCode() {
        countRegFunnnelEvent(R.string.k3_resend_token, R.string.k4_resend_sms);
        sharedPreferences.edit().remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY).apply();
        sendToRegistration();
    }

    public void generateSupportContact() {
        alraRelApplication.launchSupportRequest(getString(R.string.k2_registration), activity);
    }
}
