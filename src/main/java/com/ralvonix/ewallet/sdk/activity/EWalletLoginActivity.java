/*
 * Drives a four-step sign-in flow in a non-swipeable pager: phone number, confirmation code,
 * operator and demographic data. The Next button, or a fragment reporting its step through
 * onStepSelected, calls submitCurrentStep. That method shows the processing view, logs an
 * analytics event and dispatches on the current pager item. Each submit method checks its input
 * and, on failure, shows a toast and hides the processing view. Otherwise it sends an asynchronous
 * request whose result and failure callbacks take over. The number entered in step 0 is kept in a
 * field and reused by the confirmation and operator requests.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.operator.OperatorSetRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmUserRequest;
import com.ralvonix.ewallet.sdk.api.user.LoginRequest;
import com.ralvonix.ewallet.sdk.api.user.ReplaceProfileRequest;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.DeviceIdHelper;
import com.ralvonix.ewallet.sdk.core.DeviceIdHelper.AdIdCallback;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.fragment.flow.BaseStepFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.BaseStepFragment.Step;
import com.ralvonix.ewallet.sdk.fragment.flow.BaseStepFragment.StepSelectedListener;
import com.ralvonix.ewallet.sdk.fragment.flow.ConfirmPhoneFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.EnterDemoDataFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.EnterPhoneNumberFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.SelectOperatorFragment;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.CountryHelper.CountryListener;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.ralvonix.ewallet.sdk.sms.SmsCodeReceiver;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;

import java.util.List;

public class EWalletLoginActivity extends android.support.v7.app.AppCompatActivity implements StepSelectedListener, AdIdCallback, CountryListener {
    private static final String TAG = EWalletLoginActivity.class.getSimpleName();

    /**
     * Null means no receiver is registered; registerSmsReceiver and releaseSmsReceiver test this
     * so each registration is undone exactly once.
     */
    private SmsCodeReceiver          smsReceiver;

    /**
     * Written by submitPhoneNumber and read later by onAdIdResult and submitOperator; it is
     * package-private, so other classes in this package can reach it.
     */
    String phoneNumber;

    private EnterPhoneNumberFragment phoneNumberFragment;
    /**
     * Package-private, like operatorFragment and viewPager, so classes in this package can work
     * with them directly.
     */
    ConfirmPhoneFragment     confirmCodeFragment;
    SelectOperatorFragment   operatorFragment;
    private EnterDemoDataFragment    demoDataFragment;
    NonSwipeableViewPager    viewPager;
    private View processingView;

    private Button nextButton;

    /**
     * Lets the callback classes of this package toggle the processing view.
     */
    static void showProcessingView(EWalletLoginActivity activity, boolean visible) {
        // Toggles a view, so like any view change it must run on the UI thread.
        activity.setProcessingVisible(visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_activity_login);

        // bindViews must come first, because setupPager uses viewPager and setupListeners uses
        // nextButton.
        bindViews();

        setupPager();
        setupListeners();
        registerSmsReceiver();
        // Needs phoneNumberFragment, which setupPager creates, so it must come after setupPager.
        readPhoneNumberExtra();

        // Does nothing if no view has focus yet.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        // The SMS receiver is unregistered before the activity is torn down; flush gets the
        // application context, which outlives this activity.
        releaseSmsReceiver();
        ActivityTracker.flush(getApplicationContext());
        super.onDestroy();
    }

    private void bindViews() {
        processingView = findViewById(R.id.activity_login_processing_view);
        nextButton = (Button) findViewById(R.id.activity_login_next_button);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.activity_login_view_pager);
    }

    private void readPhoneNumberExtra() {
        final Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // A missing intent, missing extras or missing "phone_number" key leaves the
                // fragment unchanged.
                String phoneNumber = extras.getString("phone_number");
                if (null != phoneNumber) {
                    phoneNumberFragment.setPendingPhoneNumber(phoneNumber);
                }
            }
        }
    }

    private void registerSmsReceiver() {
        if (null == smsReceiver) {
            // The returned receiver is kept so releaseSmsReceiver can pass it to
            // unregisterReceiver.
            smsReceiver = SmsCodeReceiver.register(this, new LoginSmsCodeListener(this));
        }
    }

    private void releaseSmsReceiver() {
        if (null != smsReceiver) {
            // Clearing the field after unregistering lets a later registerSmsReceiver call
            // register again.
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    private void setupPager() {
        phoneNumberFragment = new EnterPhoneNumberFragment();
        confirmCodeFragment = new ConfirmPhoneFragment();
        operatorFragment    = new SelectOperatorFragment();
        demoDataFragment    = new EnterDemoDataFragment();

        // The array order fixes pager positions 0 to 3. getStepTitle, submitCurrentStep,
        // updateNextButtonText and onStepSelected all switch on these positions, so reordering
        // means changing all four.
        final BaseStepFragment[] fragments = new BaseStepFragment[]{
                phoneNumberFragment,
                confirmCodeFragment,
                operatorFragment,
                demoDataFragment
        };

        // The adapter clones this array, so later changes to the local array do not reach the
        // pager.
        LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new LoginPageChangeListener(this));

        // Logs a "view" event for the page shown at start. The fields are the wallet key, flow
        // key, step title, action and host app id.
        ActivityTracker.trackEvent(this, new String[]{
                getString(R.string.k_ewallet),
                getString(R.string.k_reg_flow),
                getStepTitle(viewPager.getCurrentItem()),
                getString(R.string.k_view),
                SessionHelper.getHostAppId(this)
        });
    }

    /**
     * Maps a pager position to the analytics key of its step; for example, position 2 gives the
     * k_select_operator string.
     */
    final String getStepTitle(int step) {
        int resId = 0;
        switch (step) {
            case 0:
                resId = R.string.k_phone_number;
                break;

            case 1:
                resId = R.string.k_conf_code;
                break;

            case 2:
                resId = R.string.k_select_operator;
                break;

            case 3:
                resId = R.string.k_enter_demo_data;
                break;

            default:
                break;
        }
        return getString(resId);
    }

    /**
     * Shared entry point for the Next button and onStepSelected. The processing view is shown
     * first. Every check that fails hides it again, while a request that is sent leaves it showing
     * for its callbacks.
     */
    public void submitCurrentStep() {
        setProcessingVisible(true);
        hideKeyboard();
        ActivityTracker.trackEvent(this, new String[]{
                getString(R.string.k_ewallet),
                getString(R.string.k_reg_flow),
                getStepTitle(viewPager.getCurrentItem()),
                getString(R.string.k_submit),
                SessionHelper.getHostAppId(this)
        });
        // Branches on the visible page, not on which fragment asked, so the submit always matches
        // what the user sees.
        switch (viewPager.getCurrentItem()) {
            case 0:
                submitPhoneNumber();
                break;

            case 1:
                submitConfirmationCode();
                break;

            case 2:
                submitOperator();
                break;

            case 3:
                submitDemoData();
                break;

            default:
                // Only reached if the pager reports a position outside the four pages; the step is
                // then just logged and nothing is sent.
                Log.e(TAG, "Login viewpager has paged impossibly (item #" + viewPager.getCurrentItem() + ")");
                break;
        }
    }

    private void hideKeyboard() {
        final View view = getCurrentFocus();
        if (null != view) {
            // The service lookup may return null, so the hide call is guarded.
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void submitPhoneNumber() {
        // Stored before validation, so even a blank entry overwrites the number kept from an
        // earlier attempt.
        phoneNumber = phoneNumberFragment.getPhoneNumber();
        if (FormatUtils.isBlank(phoneNumber)) {
            showMessage(R.string.invalid_phone_number);
            setProcessingVisible(false);
        } else if (FormatUtils.isBlank(CountryHelper.getCountryCode(this))) {
            showMessage(R.string.please_select_a_country);
            setProcessingVisible(false);
        } else {
            final JanaApiClient client = ApiClientProvider.getClient(this);
            // getClient can return null, and then the step fails with the generic client error.
            if (null == client) {
                showMessage(R.string.api_client_error);
                setProcessingVisible(false);
            } else {
                final LoginRequest request =
                        new LoginRequest(phoneNumber, CountryHelper.getCountryCode(this), CountryHelper.getLanguageCode(this));
                // The request is sent asynchronously; the outcome arrives later in
                // LoginResultCallback or LoginNetworkFailureCallback.
                client.executeAsync(request, new LoginResultCallback(this), new LoginNetworkFailureCallback(this));
            }
        }
    }

    private void submitConfirmationCode() {
        final String code = confirmCodeFragment.getCode();
        if (FormatUtils.isBlank(code)) {
            showMessage(R.string.invalid_confirmation_code);
            setProcessingVisible(false);
        } else {
            // The request is not sent here. The code is passed to fetchAdvertisingId with this
            // activity as callback, and comes back in onAdIdResult together with the ad id.
            DeviceIdHelper.fetchAdvertisingId(this, code, this);
        }
    }

    /**
     * Second half of the confirmation step. It gathers device identifiers and sends them with the
     * number kept from step 0, the country code, the entered code and the host app id.
     */
    @Override
    public void onAdIdResult(String adId, String code) {
        final String androidId = DeviceIdHelper.getAndroidId(this);
        final String deviceId  = DeviceIdHelper.getDeviceId(this);
        final String installId = DeviceIdHelper.getInstallId(this);
        final String serial = DeviceIdHelper.getSerial();

        final JanaApiClient client = ApiClientProvider.getClient(this);
        if (null == client) {
            showMessage(R.string.api_client_error);
            setProcessingVisible(false);
        } else {
            ConfirmUserRequest request = new ConfirmUserRequest(
                    phoneNumber, CountryHelper.getCountryCode(this), code, androidId, adId, deviceId, installId, serial,
                    SessionHelper.getHostAppId(this)
            );
            client.executeAsync(request, new RegisterResultCallback(this), new RegisterFailureCallback(this));
        }
    }

    private void submitDemoData() {
        // An invalid form only hides the processing view; no toast is shown here.
        if (!demoDataFragment.isValid()) {
            setProcessingVisible(false);
        } else {
            final JanaApiClient client = ApiClientProvider.getClient(this);
            if (null == client) {
                showMessage(R.string.api_client_error);
                setProcessingVisible(false);
            } else {
                final String name  = demoDataFragment.getName();
                // The birthday is sent as epoch milliseconds, as the fragment returns it.
                final long   bday  = demoDataFragment.getBirthdayMillis();
                final String gender = demoDataFragment.getGender();
                final List<String> interests = demoDataFragment.getInterests();
                // Steps 2 and 3 both send the stored session token with their requests.
                final String token = SessionHelper.getSessionToken(this);

                client.executeAsync(
                        new ReplaceProfileRequest(token, name, gender, bday, interests),
                        new VerifyResultCallback(this), new VerifyFailureCallback(this)
                );
            }
        }
    }

    private void submitOperator() {
        final String operator = operatorFragment.getSelectedOperatorKey();
        final String circle   = operatorFragment.getSelectedCircleKey();

        if (FormatUtils.isBlank(operator)) {
            showMessage(R.string.please_select_an_operator);
            setProcessingVisible(false);
        } else if (CountryHelper.requiresCircle(this) && FormatUtils.isBlank(circle)) {
            showMessage(R.string.please_select_a_circle);
            setProcessingVisible(false);
        } else {
            final JanaApiClient client = ApiClientProvider.getClient(this);
            if (null == client) {
                showMessage(R.string.api_client_error);
                setProcessingVisible(false);
            } else {
                final String token = SessionHelper.getSessionToken(this);
                // The phone number here is the activity field set in step 0, not a value read from
                // the operator fragment.
                final OperatorSetRequest request = new OperatorSetRequest(token, phoneNumber, operator, circle);
                client.executeAsync(request, new PinResultCallback(this), new LoginFailureCallback(this));
            }
        }
    }

    protected void showMessage(int messageResId) {
        // A toast must be shown from the main thread. Off it, the message is posted through
        // runOnUiThread, so callers on any thread can use this method.
        if(ThreadUtils.isMainThread()) {
            Toast.makeText(this, getString(messageResId), Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new LoginMessageRunnable(this, messageResId));
        }
    }

    private void setupListeners() {
        nextButton.setOnClickListener(new LoginButtonClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is finishing. Otherwise it pages back one step, for
        // example from 2 to 1, and only page 0 falls through to the default close.
        if (!isFinishing()) {
            int item = viewPager.getCurrentItem();
            if (item > 0) {
                viewPager.setCurrentItem(item - 1, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows or hides the processing view.
     */
    void setProcessingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        processingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the Next label from the fragment of the given step; step 1 uses the confirm fragment's
     * title resource.
     */
    final void updateNextButtonText(int step) {
        switch (step) {
            case 0:
                nextButton.setText(phoneNumberFragment.getNextLabelResId());
                break;

            case 1:
                nextButton.setText(confirmCodeFragment.getTitleResId());
                break;

            case 2:
                nextButton.setText(operatorFragment.getNextLabelResId());
                break;

            case 3:
                nextButton.setText(demoDataFragment.getSubmitLabelResId());
                break;

            default:
                Log.e(TAG, "Login viewpager has paged impossibly (item #" + step + ")");
                break;
        }
    }

    @Override
    public void onStepSelected(Step step) {
        // A report only submits if its step matches the visible page. For example, CONFIRM_NUMBER
        // arriving while item 0 shows does nothing, and there is no default case for other
        // positions.
        final int item = viewPager.getCurrentItem();

        // Only submit when the step belongs to the page that is currently shown
        switch (item) {
            case 0:
                if (step == Step.ENTER_NUMBER) {
                    submitCurrentStep();
                }
                break;

            case 1:
                if (step == Step.CONFIRM_NUMBER) {
                    submitCurrentStep();
                }
                break;

            case 2:
                if (step == Step.SELECT_OPERATOR) {
                    submitCurrentStep();
                }
                break;

            case 3:
                if (step == Step.ENTER_DEMO_DATA) {
                    submitCurrentStep();
                }
                break;
        }
    }

    @Override
    public void resetFragments() {
        phoneNumberFragment.updateTexts();
        confirmCodeFragment.applyLabels();
        operatorFragment.updateTexts();
        demoDataFragment.populateViews();
    }

    /**
     * Returns the step fragments in order.
     */
    public class LoginPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * A private copy made in the constructor.
         */
        private BaseStepFragment[] fragments;

        /**
         * Creates a new pager adapter with the given fragment manager and a copy of the
         * given fragment array.
         */
        public LoginPagerAdapter(FragmentManager fm, BaseStepFragment[] fragments) {
            super(fm);
            // clone copies only the array; the fragment objects are still shared with the
            // activity's fields.
            this.fragments = fragments.clone();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions from 0 to getCount() minus 1, so the array lookup
            // is the branch that normally runs.
            return (position > fragments.length) ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the app name as its title; getString resolves on the outer activity
            // because this adapter is an inner, non-static class.
            return getString(R.string.app_name);
        }
    }
}
