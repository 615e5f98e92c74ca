/*
 * Lets a user set a new password after a forgot-password flow and can also sign the user in from
 * an email address and a one-time token. Each password field has a plain-text twin: the masked
 * field copies its text into the twin on every change, and a checkbox swaps which of the pair is
 * shown. Submit reads the twins, requires both to be non-empty and equal, sends a reset request,
 * and on success opens the home screen with the stored credential. The token sign-in stores the
 * returned auth token and clears pending confirmation and referral-tracking preferences. Both
 * requests are kept in fields so that pausing the activity can cancel them.
 */
package com.alrarel.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.GoogleAnalytics;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ForgotPasswordAuthentication;
import com.alrarel.client.api.member.ForgotPasswordAuthenticationResponse;
import com.alrarel.client.api.member.ResetPassword;
import com.alrarel.client.model.Member;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.Session;
import com.alrarel.client.model.referral.ReferralEvent;

public class NewPasswordActivity extends BaseAlraRelActivity {
    public static final String TAG = "NewPasswordActivity";

    /**
     * Masked entry for the new password. Its watcher copies every change into
     * mNewPasswordInputShow, so the twin always holds the current text.
     */
    EditText mNewPasswordInput;
    /**
     * Plain-text twin of the new password. onSubmitNewPassword reads from this field in both
     * modes, so it must stay in sync with the masked field.
     */
    EditText mNewPasswordInputShow;

    /**
     * The verify pair follows the same rules as the new-password pair above.
     */
    EditText mVerifyPasswordInput;
    EditText mVerifyPasswordInputShow;
    /**
     * Overlay shown while a request is running and hidden again by the request callbacks.
     */
    View mNewPasswordLayoutOverlay;

    /**
     * Both requests stay null until their first send. They are not cleared afterwards, so
     * onActivityPause may also pass an already finished request to cancelRequest.
     */
    AlraRelRequest mPasswordResetRequest;
    AlraRelRequest mForgotPasswordAuthRequest;
    /**
     * Starts as the intent extra and may be null if that extra is absent.
     * authorizeViaForgotPasswordEmailLink replaces it with the email, and a successful reset
     * forwards it to HomeActivity as "loginCredential".
     */
    String mCredential;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        mNewPasswordInput = (EditText) findViewById(R.id.forgot_password_new);
        mNewPasswordInputShow = (EditText) findViewById(R.id.forgot_password_new_show);
        mVerifyPasswordInput = (EditText) findViewById(R.id.forgot_password_verify);
        mVerifyPasswordInputShow = (EditText) findViewById(R.id.forgot_password_verify_show);
        Intent intent = getIntent();
        mCredential = intent.getStringExtra(SharedPreferenceKeys.FORGOT_PASSWORD_CREDENTIAL);

        // The twin is visible only while the masked field is empty and is hidden as soon as text
        // appears. For example, typing "a" hides it, and deleting back to "" shows it again.
        mNewPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence editTextInput, int i, int i1, int i2) {
                if (!editTextInput.toString().equals("")) {
                    mNewPasswordInputShow.setVisibility(View.INVISIBLE);
                } else {
                    mNewPasswordInputShow.setVisibility(View.VISIBLE);
                }
                // The copy runs even when the twin is hidden, which keeps the twin current for
                // submit.
                mNewPasswordInputShow.setText(editTextInput);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mVerifyPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence editTextInput, int i, int i1, int i2) {
                if (!editTextInput.toString().equals("")) {
                    mVerifyPasswordInputShow.setVisibility(View.INVISIBLE);
                } else {
                    mVerifyPasswordInputShow.setVisibility(View.VISIBLE);
                }
                mVerifyPasswordInputShow.setText(editTextInput);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final Button submitButton = (Button) findViewById(R.id.new_password_submit_button);

        // Pressing Done on the verify keyboard runs the same path as tapping submit. Other editor
        // actions return false and fall through to default handling.
        mVerifyPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        final ScrollView newPasswordScrollView = (ScrollView) findViewById(
                R.id.new_password_scroll_view);

        newPasswordScrollView.requestFocus();

        // A one-element array lets the anonymous listener update the last seen height. Read before
        // the first layout, the height is 0, so the first layout pass never scrolls.
        final int[] lastScrollViewHeight = {newPasswordScrollView.getHeight()};

        newPasswordScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int newHeight = newPasswordScrollView.getHeight();
                        // The view scrolls only when it gets shorter. For example, going from 1200
                        // to 700 scrolls to y=700, which the ScrollView clamps to its maximum
                        // scroll; growing or keeping the same height only records the new value.
                        if (newHeight < lastScrollViewHeight[0]) {
                            newPasswordScrollView.smoothScrollTo(0, newHeight);
                        }
                        lastScrollViewHeight[0] = newHeight;
                    }
                }
        );

        mNewPasswordLayoutOverlay = findViewById(R.id.new_password_layout_overlay);

        mNewPasswordLayoutOverlay.requestFocus();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        AlraRelApplication.logToCrashlytics(getString(R.string.scr_forgot_password_reset));
        GoogleAnalytics.trackView(NewPasswordActivity.this, R.string.scr_forgot_password_reset);
        mAlraRelClient.count(
                getString(R.string.k2_forgot_password),
                getString(R.string.k3_reset_password_input),
                getString(R.string.k4_view));
        // handles deep linking
        mApplication.getDeepLinkingHelper().handleNewPasswordLink(this);
    }

    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        if (mForgotPasswordAuthRequest != null) {
            mAlraRelClient.cancelRequest(mForgotPasswordAuthRequest);
        }
        if (mPasswordResetRequest != null) {
            mAlraRelClient.cancelRequest(mPasswordResetRequest);
        }
    }

    /**
     * First copies the twins' text back into the masked fields. Those setText calls fire the
     * watchers, which copy the text to the twins again and set the twins' visibility; the branches
     * below run afterwards and override that visibility.
     */
    public void onShowPasswordCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        mNewPasswordInput.setText(mNewPasswordInputShow.getText());
        mVerifyPasswordInput.setText(mVerifyPasswordInputShow.getText());
        mAlraRelClient.count(
                getString(R.string.k2_forgot_password),
                getString(R.string.k3_reset_password_input),
                getString(R.string.k4_show_password));

        // Checked: the masked fields are removed from layout, and the twins become visible,
        // focusable and editable. The caret goes to the end, measured on the masked field, whose
        // length equals the twin's after the copy above.
        if (checked == true) {
            mNewPasswordInput.setVisibility(View.GONE);
            mVerifyPasswordInput.setVisibility(View.GONE);

            mNewPasswordInputShow.setVisibility(View.VISIBLE);
            mVerifyPasswordInputShow.setVisibility(View.VISIBLE);
            mNewPasswordInputShow.setFocusableInTouchMode(true);
            mVerifyPasswordInputShow.setFocusableInTouchMode(true);

            mNewPasswordInputShow.requestFocus();
            mNewPasswordInputShow.setSelection(mNewPasswordInput.getText().toString().length());
        } else {
            // Unchecked: each twin stays visible only when its masked field is empty, matching the
            // watcher's rule but using GONE rather than INVISIBLE. The twins then lose
            // focusability, so input returns to the masked fields.
            if (mNewPasswordInput.getText().length() == 0) {
                mNewPasswordInputShow.setVisibility(View.VISIBLE);
            } else {
                mNewPasswordInputShow.setVisibility(View.GONE);
            }
            if (mVerifyPasswordInput.getText().length() == 0) {
                mVerifyPasswordInputShow.setVisibility(View.VISIBLE);
            } else {
                mVerifyPasswordInputShow.setVisibility(View.GONE);
            }
            mNewPasswordInput.setVisibility(View.VISIBLE);
            mVerifyPasswordInput.setVisibility(View.VISIBLE);
            mNewPasswordInput.requestFocus();
            mNewPasswordInputShow.setFocusable(false);
            mVerifyPasswordInputShow.setFocusable(false);

            mNewPasswordInput.setSelection(mNewPasswordInput.getText().toString().length());
        }
    }

    public void showProgressActivity() {
        mNewPasswordLayoutOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgressActivity() {
        mNewPasswordLayoutOverlay.setVisibility(View.GONE);
    }

    public void doNothing(View view) {
        // intentionally empty click handler
    }


    /**
     * Sends a hide request with the window token of each of the four fields, whichever of them
     * currently holds focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mNewPasswordInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mNewPasswordInputShow.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mVerifyPasswordInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mVerifyPasswordInputShow.getWindowToken(), 0);

    }

    /**
     * Validates and sends the password reset. Both empty checks run before the equality check, so
     * an empty field always shows the cannot-be-empty message; "abc1" against "abc2" shows the
     * do-not-match message. Neither case sends a request or shows the overlay.
     */
    public void onSubmitNewPassword(View view) {

        hideSoftKeyboard();

        mAlraRelClient.count(
                getString(R.string.k2_forgot_password),
                getString(R.string.k3_reset_password_input),
                getString(R.string.k4_submit));

        String newPassword = mNewPasswordInputShow.getText().toString();
        String verifyPassword = mVerifyPasswordInputShow.getText().toString();

        if (!Strings.isNullOrEmpty(newPassword) && !Strings.isNullOrEmpty(verifyPassword)) {

            if (newPassword.length() == verifyPassword.length() && newPassword.equals(verifyPassword)) {

                // The overlay goes up before the request is built; the success and error callbacks
                // below each hide it.
                showProgressActivity();
                ResetPassword resetPassword = new ResetPassword(newPassword);

                mPasswordResetRequest = new AlraRelRequest<>(resetPassword,
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                // Skips navigation when the activity is already finishing, which
                                // also leaves the overlay as it is.
                                if (!isFinishing()) {
                                    mAlraRelClient.count(
                                            getString(R.string.k2_forgot_password),
                                            getString(R.string.k3_reset_password_input),
                                            getString(R.string.k4_complete));

                                    // The messaging login runs only when messaging is enabled.
                                    if (mApplication.getLayerMessengerManager().isMessagingOn()) {
                                        mApplication.getLayerMessengerManager().loginToMessaging();
                                    }

                                    Intent intent;
                                    intent = new Intent(NewPasswordActivity.this, HomeActivity.class);
                                    // NEW_TASK combined with CLEAR_TASK makes HomeActivity the
                                    // root of a fresh task, so going back does not return to this
                                    // screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra(mApplication.getString(R.string.offer_load_initial), true);
                                    intent.putExtra("loginCredential", mCredential);
                                    startActivity(intent);

                                    hideProgressActivity();
                                }
                            }
                        },

                        new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                // The error is counted with its type, shown as a toast, and the
                                // overlay is dropped so the user can retry.
                                mAlraRelClient.count(
                                        getString(R.string.k2_forgot_password),
                                        getString(R.string.k3_reset_password_input),
                                        getString(R.string.k4_error), error.getErrorType());

                                mApplication.getToastHelper().showError(
                                        NewPasswordActivity.this, error);

                                hideProgressActivity();

                            }
                        }
                );
                // The request is stored in its field before it is sent, so onActivityPause can
                // cancel it.
                mApplication.logAndHandleAPIRequest(mPasswordResetRequest);
            } else {
                mApplication.getToastHelper().showMessage(this,
                        R.string.forgot_password_do_not_match);
            }
        } else {
            mApplication.getToastHelper().showMessage(this,
                    R.string.forgot_password_cannot_be_empty);
        }
    }

    /**
     * Signs in with an email and a one-time token. The email becomes mCredential, and the current
     * client session id is attached to the authentication before sending.
     */
    public void authorizeViaForgotPasswordEmailLink(String email, String token) {
        mCredential = email;
        ForgotPasswordAuthentication oneTimeAuth = new ForgotPasswordAuthentication(
                email, token, mAlraRelClient.getDeviceInfo(), "", "");

        oneTimeAuth.setSessionId(mAlraRelClient.getSessionId());

        mForgotPasswordAuthRequest = new AlraRelRequest<>(
                oneTimeAuth, new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse alraRelResponse) {
                if (!NewPasswordActivity.this.isFinishing()) {
                    mAlraRelClient.count(
                            getString(R.string.k2_forgot_password),
                            getString(R.string.k3_token_input),
                            getString(R.string.k4_complete_via_intent_filter));

                    // The API response is cast to the forgot-password authentication type to get
                    // the session, member and referral data.
                    ForgotPasswordAuthenticationResponse resp = (ForgotPasswordAuthenticationResponse)
                            alraRelResponse.getApiResponse();

                    Session session = resp.getSession();
                    Member member = resp.getMember();

                    FabricService.logInEvent(getString(
                            R.string.login_method_forgot_password_email_link), true);

                    String authToken = session.getToken();
                    ReferralData referralData = resp.getReferralData();

                    // The client's auth token is set before loadMemberData runs, and the token is
                    // then persisted through the application.
                    mAlraRelClient.setAuthToken(authToken);
                    mApplication.loadMemberData(member, resp, null);

                    mApplication.updateSharedPreferences(
                            SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);

                    // The referrer flag is checked before the editor below removes it, so a
                    // login-complete referral event is recorded at most once per time the flag is
                    // set.
                    if (mSharedPreferences.getBoolean(
                            SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK, false)) {
                        mApplication.getShareManager()
                                .recordReferralEvent(ReferralEvent.REFERREE_LOGIN_COMPLETE);
                    }

                    // Writes the token again and clears the pending phone-confirmation and
                    // referral-tracking keys in one batch. apply() commits the batch
                    // asynchronously.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(SharedPreferenceKeys.AUTH_TOKEN_KEY, authToken);
                    editor.remove(SharedPreferenceKeys.CONFIRMATION_CODE_REQUESTED);
                    editor.remove(SharedPreferenceKeys.CONFIRMATION_COUNTRY);
                    editor.remove(SharedPreferenceKeys.CONFIRMATION_PHONE_NUMBER);
                    editor.remove(SharedPreferenceKeys.CONFIRMATION_LANGUAGE);
                    editor.remove(SharedPreferenceKeys.CONFIRMATION_TOKEN_KEY);
                    editor.remove(SharedPreferenceKeys.REGISTRATION_COMPLETE_REFERRER_TRACK);
                    editor.remove(SharedPreferenceKeys.LOGIN_COMPLETE_REFERRER_TRACK);
                    editor.apply();

                    mApplication.getShareManager().storeReferralData(referralData);

                    hideProgressActivity();
                }
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError alraRelError) {
                // On failure, logs a failed login, counts and shows the error, hides the overlay
                // and opens SplashActivity on top of this activity without finishing it.
                if (!isFinishing()) {
                    FabricService.logInEvent(getString(
                            R.string.login_method_forgot_password_email_link), false);

                    mAlraRelClient.count(
                            getString(R.string.k2_forgot_password),
                            getString(R.string.k3_token_input),
                            getString(R.string.k4_error_via_intent_filter),
                            alraRelError.getErrorType());

                    mApplication.getToastHelper().showError(
                            NewPasswordActivity.this, alraRelError);

                    hideProgressActivity();

                    Intent intent = new Intent(NewPasswordActivity.this, SplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        mApplication.logAndHandleAPIRequest(mForgotPasswordAuthRequest);
    }
}
