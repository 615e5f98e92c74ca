/*
 * Second step of the password reset: checks the token the user received against the credential
 * from ForgotPasswordActivity and, on success, stores the returned session. At creation the
 * credential arrives in the intent and decides whether the text and the resend button refer to
 * email or SMS. onSubmitForgotPasswordToken builds a ForgotPasswordAuthentication request with
 * optional referrer and traffic codes. Its success callback stores the auth token, member,
 * referral and rewards data, clears pending confirmation and referral-tracking preferences, and
 * opens NewPasswordActivity. Resend goes back to the first screen with the credential and finishes
 * this one, and a pending request is cancelled on pause.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.GoogleAnalytics;
import com.alrarel.app.utilities.Validators;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ForgotPasswordAuthentication;
import com.alrarel.client.api.member.ForgotPasswordAuthenticationResponse;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.Session;
import com.alrarel.client.model.referral.ReferralEvent;

public class ForgotPasswordTokenActivity extends BaseAlraRelActivity {

    private static final String TAG = "ForgotPasswordTokenActivity";
    /**
     * Null until the first submit; set to the latest request and cancelled in onActivityPause.
     */
    AlraRelRequest mForgotPasswordAuthRequest;
    EditText mTokenInput;
    /**
     * Credential from the previous screen, read from the intent at creation. It is sent with the
     * token, picks the email or SMS wording, and is forwarded to both the next screen and the
     * resend path.
     */
    String mCredential;
    View mForgotPasswordTokenLayoutOverLay;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        super.onActivityCreate(savedInstanceState);
        AlraRelApplication.logToCrashlytics("onCreate: ForgotPasswordTokenActivity");
        setContentView(R.layout.activity_forgot_password_token);

        final Button resendButton = (Button) findViewById(R.id.forgot_password_start_over_button);
        final Button submitButton = (Button) findViewById(R.id.forgot_password_submit_token_button);
        mTokenInput = (EditText) findViewById(R.id.forgot_password_token_input);

        // The Done key clicks the submit button, so both paths share the same click handling.
        mTokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The user has performed a defined action
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        final Intent intent = getIntent();
        mCredential = intent.getStringExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL);
        TextView forgotPasswordTokenInfo = (TextView) findViewById(R.id.forgot_password_token_info);

        // A valid email selects the email wording; anything else is treated as a phone number for
        // SMS and shown with a leading plus, so 4912345 appears as +4912345.
        if(Validators.isValidEmail(mCredential)) {
            forgotPasswordTokenInfo.setText(Html.fromHtml(String.format(getString(R.string.forgot_password_email_token_info), mCredential)));
            resendButton.setText(R.string.resend_email);
        } else {
            forgotPasswordTokenInfo.setText(Html.fromHtml(String.format(getString(R.string.forgot_password_sms_token_info), "+" + mCredential)));
            resendButton.setText(R.string.resend_sms);
        }

        final ScrollView forgotPasswordTokenScrollView = (ScrollView) findViewById(R.id.forgot_password_token_scroll_view);

        forgotPasswordTokenScrollView.requestFocus();
        // One-element array so the listener can keep the previous height between layout passes;
        // the first pass starts from a height of 0 and never scrolls.
        final int[] lastScrollViewHeight = {forgotPasswordTokenScrollView.getHeight()};

        forgotPasswordTokenScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int newScrollViewHeight = forgotPasswordTokenScrollView.getHeight();
                // Scrolls to the bottom only when the view got shorter, for example from 1000 to
                // 600 pixels scrolls to y 600.
                if (newScrollViewHeight < lastScrollViewHeight[0]) {
                    forgotPasswordTokenScrollView.smoothScrollTo(0, newScrollViewHeight);
                }
                lastScrollViewHeight[0] = newScrollViewHeight;
            }
        });

        mForgotPasswordTokenLayoutOverLay = findViewById(R.id.forgot_password_token_layout_overlay);
        mForgotPasswordTokenLayoutOverLay.requestFocus();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_forgot_password_token));
        GoogleAnalytics.trackView(this, R.string.scr_forgot_password_token);
        mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_token_input), getString(R.string.k4_view));
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();

        if (mForgotPasswordAuthRequest != null) {
            mAlraRelClient.cancelRequest(mForgotPasswordAuthRequest);
        }

    }

    public void onSubmitForgotPasswordToken(View view) {
        hideSoftKeyboard();
        mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_token_input),
                getString(R.string.k4_submit));
        final String token = mTokenInput.getText().toString();

        // Exactly six characters are required: 12345 or 1234567 shows the incorrect-token toast
        // without sending anything, and 123456 goes on. Only the length is checked here.
        if (Strings.isNullOrEmpty(token) || token.length() != 6) {
            mApplication.getToastHelper().showMessage(this,
                    R.string.forgot_password_token_incorrect);
        } else {

            showProgressActivity();

            // Both codes default to empty strings and are filled only when their preference flag
            // is set, so the request gets empty codes when the flags are off.
            String referrerCode = "";
            String trafficCode = "";
            if (mSharedPreferences.getBoolean(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK, false)) {
                referrerCode = mSharedPreferences.getString(SharedPreferenceKeys.REFERRER_CODE, "");
            }

            if (mSharedPreferences.getBoolean(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC, false)) {
                trafficCode = mSharedPreferences.getString(SharedPreferenceKeys.TRAFFIC_CODE, "");
                // The flag is removed at submit time, before any response, so the traffic code
                // goes out only with the first submit after the flag was set, even if that request
                // fails.
                mSharedPreferences.edit().remove(SharedPreferenceKeys.SAVE_TRAFFIC_CODE_ON_MEMBER_DOC).apply();
            }

            final ForgotPasswordAuthentication oneTimeAuth =
                    new ForgotPasswordAuthentication(mCredential, token, mAlraRelClient.getDeviceInfo(), referrerCode, trafficCode);
            oneTimeAuth.setSessionId(mAlraRelClient.getSessionId());

            mForgotPasswordAuthRequest = new AlraRelRequest<>(oneTimeAuth,
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            // If the activity is already finishing when the response arrives,
                            // counting, storing and navigation are all skipped.
                            if (!ForgotPasswordTokenActivity.this.isFinishing()) {
                                mAlraRelClient.count(getString(R.string.k2_forgot_password),
                                        getString(R.string.k3_token_input),
                                        getString(R.string.k4_complete));
                                final ForgotPasswordAuthenticationResponse resp =
                                        (ForgotPasswordAuthenticationResponse) response.getApiResponse();
                                final Session session = resp.getSession();
                                final Member member = resp.getMember();
                                FabricService.logInEvent(getString(R.string.login_method_forgot_password_token), true);

                                // The session token is applied to the client before loadMemberData
                                // runs, and it is also saved through the application's preference
                                // helper.
                                final String authToken = session.getToken();
                                ReferralData referralData = resp.getReferralData();
                                mAlraRelClient.setAuthToken(authToken);
                                mApplication.loadMemberData(member, resp, mCredential);
                                mApplication.updateSharedPreferences(SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);

                                // This flag has to be read before the editor below removes
                                // REGISTRATION_COMPLETE_REFERRER_TRACK; in the other order the
                                // referral event would never be recorded.
                                if (mSharedPreferences.getBoolean(
                                        SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, false)) {
                                    mApplication.getShareManager().recordReferralEvent(
                                            ReferralEvent.REFERREE_LOGIN_COMPLETE);
                                }

                                // One apply() writes the auth token and member code and clears the
                                // pending phone-confirmation entries and both referrer-tracking
                                // flags.
                                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString(SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);
                                editor.putString(SharedPreferenceKeys.MEMBER_CODE, member.getMemberCode());
                                editor.remove(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED);
                                editor.remove(SharedPreferenceKeys.CONFIRMATION_COUNTRY);
                                editor.remove(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER);
                                editor.remove(SharedPreferenceKeys.CONFIRMATION_LANGUAGE);
                                editor.remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY);
                                editor.remove(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK);
                                editor.remove(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK);
                                editor.apply();

                                mApplication.getShareManager().storeReferralData(referralData);

                                mApplication.getRewardsHelper().storeRewardsSettings(resp);

                                // The credential is forwarded under the same extra key used
                                // throughout this flow.
                                final Intent intent = new Intent(ForgotPasswordTokenActivity.this, NewPasswordActivity.class);
                                intent.putExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL, mCredential);
                                startActivity(intent);
                                // This screen is not finished, so the overlay is hidden in case
                                // the user comes back to it.
                                hideProgressActivity();
                            }
                        }
                    }, new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            if (!ForgotPasswordTokenActivity.this.isFinishing()) {
                                // A failed attempt is logged as an unsuccessful login with the
                                // same method label the success path uses.
                                FabricService.logInEvent(getString(R.string.login_method_forgot_password_token), false);

                                // As on the first screen, error counts add the error type as a
                                // fourth value.
                                mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_token_input),
                                        getString(R.string.k4_error), error.getErrorType());

                                mApplication.getToastHelper().showError(ForgotPasswordTokenActivity.this, error);
                                hideProgressActivity();
                            }
                        }
                    });

            if (mForgotPasswordAuthRequest != null) {
                mApplication.logAndHandleAPIRequest(mForgotPasswordAuthRequest);
            }

        }
    }

    public void onResendForgotPasswordToken(View view) {
        mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_resend_token),
                getString(R.string.k4_click));
        // ForgotPasswordActivity gives an intent credential first priority, so the input comes
        // back prefilled; finish() closes this screen, so the flow restarts from the credential
        // step.
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL, mCredential);
        startActivity(intent);
        finish();
    }

    public void showProgressActivity() {
        mForgotPasswordTokenLayoutOverLay.setVisibility(View.VISIBLE);
    }

    public void hideProgressActivity() {
        mForgotPasswordTokenLayoutOverLay.setVisibility(View.GONE);
    }

    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The token input's window token picks the window whose soft keyboard is hidden.
        inputMethodManager.hideSoftInputFromWindow(mTokenInput.getWindowToken(), 0);
    }

    public void doNothing(View v) {

    }
}
