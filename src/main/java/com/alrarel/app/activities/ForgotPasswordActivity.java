/*
 * Collects the credential for a password reset and sends it to the server as a ForgotPassword
 * request. onActivityCreate wires the views, keeps the scroll position usable when the layout
 * shrinks, and prefills the input from one of three sources. onSubmitForgotPassword checks the
 * input, shows the overlay and hands the request to the application. On success the typed
 * credential goes to ForgotPasswordTokenActivity, and on error a toast is shown; both callbacks
 * hide the overlay again. A request that is still pending is cancelled when the screen pauses.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.alrarel.app.utilities.GoogleAnalytics;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ForgotPassword;

public class ForgotPasswordActivity extends BaseAlraRelActivity {

    private static final String TAG = "ForgotPasswordActivity";
    EditText mCredentialInput;
    View mForgotPasswordLayoutOverLay;
    /**
     * Holds the request built by the latest onSubmitForgotPassword call; it is null until the
     * first submit and is the request onActivityPause cancels.
     */
    AlraRelRequest mForgotPasswordRequest;
    Button mNextButton;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mCredentialInput = (EditText) findViewById(R.id.forgot_password_input);
        mNextButton = (Button) findViewById(R.id.forgot_password_next_button);

        // Routes the keyboard's Done action to a click on mNextButton, so both paths run the same
        // click handling; other actions return false and keep their default behaviour.
        mCredentialInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The user has performed a defined action
                    mNextButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        final ScrollView forgotPasswordScrollView = (ScrollView) findViewById(R.id.forgot_password_scroll_view);
        forgotPasswordScrollView.requestFocus();
        // One-element array so the anonymous listener can update the stored height across layout
        // passes; before the first layout getHeight() is normally 0, so the first pass never
        // scrolls.
        final int[] lastScrollViewHeight = {forgotPasswordScrollView.getHeight()};

        forgotPasswordScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int newScrollViewHeight = forgotPasswordScrollView.getHeight();
                // Scrolls to the bottom only when the view got shorter, for example 1200 to 700
                // pixels scrolls to y 700, keeping the lower fields and the button in view; equal
                // or taller heights are just recorded.
                if (newScrollViewHeight < lastScrollViewHeight[0]) {
                    forgotPasswordScrollView.smoothScrollTo(0, newScrollViewHeight);
                }
                lastScrollViewHeight[0] = newScrollViewHeight;
            }
        });

        String deviceNumber = mAlraRelClient.getDeviceInfo().getLineNumber1();
        String lastLoginCredential = mSharedPreferences.getString(SharedPreferenceKeys.LAST_LOGIN_CREDENTIAL_KEY, null);
        String usedForgotPasswordCredential = getIntent().getStringExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL);

        // Prefill order: a credential passed back in the intent wins, then the last login
        // credential from preferences, then the device's line number; empty values are skipped,
        // and the field stays blank if all three are empty.
        if (!Strings.isNullOrEmpty(usedForgotPasswordCredential)){
            mCredentialInput.setText(usedForgotPasswordCredential);
        } else if (!Strings.isNullOrEmpty(lastLoginCredential)) {
            mCredentialInput.setText(lastLoginCredential);
        } else if (!Strings.isNullOrEmpty(deviceNumber)) {
            mCredentialInput.setText(deviceNumber);
        }

        mForgotPasswordLayoutOverLay = findViewById(R.id.forgot_password_layout_overlay);
        mForgotPasswordLayoutOverLay.requestFocus();

    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_forgot_password_credential));
        GoogleAnalytics.trackView(this, R.string.scr_forgot_password_credential);
        mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_credential_input), getString(R.string.k4_view));
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();

        // Before any submit the field is null and there is nothing to cancel.
        if (mForgotPasswordRequest != null) {
            mAlraRelClient.cancelRequest(mForgotPasswordRequest);
        }

    }

    public void onSubmitForgotPassword(View view) {

        hideSoftKeyboard();
        mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_credential_input), getString(R.string.k4_submit));

        // A null Editable is treated like empty input, so it reaches the missing-fields toast
        // instead of a NullPointerException.
        final String userInput = mCredentialInput.getText() == null ? null : mCredentialInput.getText().toString();

        if (Strings.isNullOrEmpty(userInput)) {
            mApplication.getToastHelper().showMessage(this, R.string.missing_required_fields);
        } else {

            // The overlay stays visible until one of the two callbacks below hides it.
            showProgressActivity();

            final ForgotPassword forgotPassword = new ForgotPassword(userInput);
            forgotPassword.setSessionId(mAlraRelClient.getSessionId());

            mForgotPasswordRequest = new AlraRelRequest<>(forgotPassword,
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_credential_input),
                                    getString(R.string.k4_complete));
                            final Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordTokenActivity.class);
                            // The text exactly as typed is passed on under the same extra key this
                            // screen reads at creation, so the token screen's resend path brings
                            // it back prefilled.
                            intent.putExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL, userInput);
                            startActivity(intent);
                            // This activity is not finished, so the overlay is hidden to leave the
                            // screen usable if the user navigates back.
                            hideProgressActivity();
                        }

                    }, new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            // Error counts carry the error type as a fourth value after the usual
                            // three keys.
                            mAlraRelClient.count(getString(R.string.k2_forgot_password), getString(R.string.k3_credential_input),
                                    getString(R.string.k4_error), error.getErrorType());
                            mApplication.getToastHelper().showError(ForgotPasswordActivity.this, error);
                            hideProgressActivity();
                        }
                    });

            if(mForgotPasswordLayoutOverLay != null) {
                mApplication.logAndHandleAPIRequest(mForgotPasswordRequest);
            }
        }
    }

    public void showProgressActivity() {
        mForgotPasswordLayoutOverLay.setVisibility(View.VISIBLE);
    }

    public void hideProgressActivity() {
        mForgotPasswordLayoutOverLay.setVisibility(View.GONE);
    }

    public void doNothing(View v){

    }

    public void hideSoftKeyboard(){
        // The input's window token picks the window whose keyboard is hidden, and flags of 0 add
        // no implicit-only restriction.
        InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mCredentialInput.getWindowToken(), 0);
    }
}
