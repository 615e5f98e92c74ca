/*
 * Runs a three-step flow for adding a phone number to the wallet account: enter the number,
 * confirm it with a code, then pick an operator and, in countries that use them, a circle. The
 * steps are fragments shown in a pager, and the current page index selects the submit method,
 * tracking title, button label and back behaviour. Each submit checks the fragment's input, builds
 * a request with the session token and the number stored in step one, and runs it asynchronously
 * with callback objects that receive this activity. An SMS receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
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
import com.ralvonix.ewallet.sdk.fragment.flow.BaseStepFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.ConfirmPhoneFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.EnterPhoneNumberFragment;
import com.ralvonix.ewallet.sdk.fragment.flow.SelectOperatorFragment;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.ralvonix.ewallet.sdk.sms.SmsCodeReceiver;
import com.ralvonix.ewallet.sdk.request.operator.OperatorSetRequest;
import com.ralvonix.ewallet.sdk.api.user.AddPhoneNumberRequest;
import com.ralvonix.ewallet.sdk.api.user.ConfirmAddNumberRequest;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;

public class EWalletAddNumberActivity extends android.support.v7.app.AppCompatActivity
        implements BaseStepFragment.StepSelectedListener {
    private static final String TAG = EWalletAddNumberActivity.class.getSimpleName();

    /**
     * The three step fragments are created once in setupPager. The submit and label methods read
     * from these same instances, so they must not be replaced independently of the pager adapter.
     */
    private EnterPhoneNumberFragment phoneFragment;
    ConfirmPhoneFragment confirmFragment;
    SelectOperatorFragment operatorFragment;
    NonSwipeableViewPager viewPager;
    private Button nextButton;
    private View processingView;
    private SmsCodeReceiver smsReceiver;

    // Number entered in the first step; sent again with the later steps
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ewallet_activity_login);
        bindViews();

        setupPager();
        setupNextButton();

        // Registered after the views and pager exist, so the listener built around this activity
        // can reach a fully set-up screen.
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity it
        // was given.
        unregisterSmsReceiver();
        super.onDestroy();
    }

    private void bindViews() {
        processingView = findViewById(R.id.activity_login_processing_view);
        nextButton = (Button) findViewById(R.id.activity_login_next_button);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.activity_login_view_pager);
    }

    private void registerSmsReceiver() {
        // The null check means a repeated call keeps the existing receiver and does not register a
        // second one.
        if (smsReceiver == null)
            smsReceiver = SmsCodeReceiver.register(this, new AddNumberErrorListener(this));
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Clearing the field stops a second unregister call, which would throw
            // IllegalArgumentException for a receiver that is no longer registered, and lets
            // registerSmsReceiver create a new one.
            smsReceiver = null;
        }
    }

    private void setupPager() {
        phoneFragment = new EnterPhoneNumberFragment();
        confirmFragment = new ConfirmPhoneFragment();
        operatorFragment = new SelectOperatorFragment();
        // The array order sets the page indices: 0 is phone entry, 1 is confirmation and 2 is
        // operator selection. Every switch on the current item in this class assumes this order.
        StepPagerAdapter adapter = new StepPagerAdapter(getSupportFragmentManager(), new BaseStepFragment[] {
                phoneFragment,
                confirmFragment,
                operatorFragment
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new AddNumberPageChangeListener(this));
    }

    public class StepPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private BaseStepFragment[] fragments;

        public StepPagerAdapter(FragmentManager fm, BaseStepFragment[] steps) {
            super(fm);
            // The array is cloned so the caller's array can change without changing the pages. The
            // fragments inside are the same instances held in the activity's fields.
            fragments = steps.clone();
        }

        @Override
        public Fragment getItem(int position) {
            return position > fragments.length
                    ? null
                    : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets the same title, the app name. Per-page titles for tracking come from
            // titleForPage instead.
            return getString(R.string.app_name);
        }
    }

    /**
     * Maps a page index to its tracking string resource. For example, page 1 gives k_conf_code,
     * and any index outside 0 to 2 gives 0.
     */
    final int titleForPage(int page) {
        int resId = 0;
        switch(page) {
            case 0:
                resId = R.string.k_phone_number;
                break;
            case 1:
                resId = R.string.k_conf_code;
                break;
            case 2:
                resId = R.string.k_select_operator;
                break;
        }
        return resId;
    }

    public void onNextClicked() {
        // The progress view is shown before dispatch. Each early return in the submit methods
        // hides it again, and the asynchronous path leaves it visible.
        setProgressVisible(true);
        hideKeyboard();

        // The event is recorded before input is validated, so a rejected blank entry is still
        // tracked. On page 2 the path is ewallet, add-number flow, select operator, submit.
        ActivityTracker.track(this, new int[] {
                R.string.k_ewallet,
                R.string.k_add_number_flow, titleForPage(viewPager.getCurrentItem()),
                R.string.k_submit
        });

        switch(viewPager.getCurrentItem()) {
            case 0: //Step 1: Phone number
                submitPhoneNumber();
                break;
            case 1: //Step 2: Confirmation code
                submitConfirmCode();
                break;
            case 2: //Step 3: Choose operator
                submitOperator();
                break;
            default:
                Log.e(TAG, "Viewpager has paged impossibly (item #" + viewPager.getCurrentItem() + ")");
                break;
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The number is saved to the field before the blank check. Steps two and three send this
     * field, so they rely on this step having run in the same activity instance.
     */
    private void submitPhoneNumber() {
        phoneNumber = phoneFragment.getPhoneNumber();
        if (FormatUtils.isBlank(phoneNumber)) {
            showToast(R.string.invalid_phone_number);
            setProgressVisible(false);
            return;
        }

        final JanaApiClient apiClient = ApiClientProvider.getClient(this);
        if (apiClient == null) {
            showToast(R.string.api_client_error);
            setProgressVisible(false);
            return;
        }

        // Sends the session token, the entered number and the country code from CountryHelper.
        AddPhoneNumberRequest addPhoneNumberRequest = new AddPhoneNumberRequest(
                SessionHelper.getSessionToken(this),
                phoneNumber,
                CountryHelper.getCountryCode(this));

        apiClient.executeAsync(addPhoneNumberRequest, new AddNumberResultCallback(this), new AddNumberApiErrorCallback(this));
    }

    private void submitConfirmCode() {
        final String code = confirmFragment.getCode();
        if (FormatUtils.isBlank(code)) {
            showToast(R.string.invalid_confirmation_code);
            setProgressVisible(false);
            return;
        }

        final JanaApiClient apiClient = ApiClientProvider.getClient(this);
        if (apiClient == null) {
            showToast(R.string.api_client_error);
            setProgressVisible(false);
            return;
        }

        // Pairs the entered code with the number kept from step one rather than reading it again
        // from the first fragment.
        ConfirmAddNumberRequest phoneNumberRequest = new ConfirmAddNumberRequest(
                SessionHelper.getSessionToken(this),
                phoneNumber,
                code);
        apiClient.executeAsync(phoneNumberRequest, new AddNumberResponseCallback(this), new AddNumberNetErrorCallback(this));
    }

    private void submitOperator() {
        final String operatorKey = operatorFragment.getSelectedOperatorKey();
        final String circleKey = operatorFragment.getSelectedCircleKey();

        if (FormatUtils.isBlank(operatorKey)) {
            showToast(R.string.please_select_an_operator);
            setProgressVisible(false);
            return;
        }
        // A circle is required only when the country has circles. Otherwise a blank circleKey
        // passes the check and is sent as it is.
        if (CountryHelper.hasCircles(this) && FormatUtils.isBlank(circleKey)) {
            showToast(R.string.please_select_a_circle);
            setProgressVisible(false);
            return;
        }

        final JanaApiClient apiClient = ApiClientProvider.getClient(this);
        if (apiClient == null) {
            showToast(R.string.api_client_error);
            setProgressVisible(false);
            return;
        }
        OperatorSetRequest operatorSetRequest =
                new OperatorSetRequest(
                        SessionHelper.getSessionToken(this),
                        phoneNumber,
                        operatorKey,
                        circleKey);
        apiClient.executeAsync(operatorSetRequest, new AddNumberFinishCallback(this), new AddNumberFailCallback(this));
    }

    /**
     * Request callbacks may call this from a worker thread. In that case the toast is posted to
     * the UI thread through a runnable instead of being shown directly.
     */
    protected void showToast(int message) {
        if (ThreadUtils.isMainThread()) {
            Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new AddNumberToastRunnable(this, message));
        }
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new AddNumberButtonClickListener(this));
    }

    /**
     * Picks the button label for a page. Page 1 uses the confirm fragment's title resource, while
     * pages 0 and 2 use each fragment's next label.
     */
    final void updateNextButtonText(int item) {
        switch(item) {
            case 0:
                nextButton.setText(phoneFragment.getNextLabelResId());
                break;
            case 1:
                nextButton.setText(confirmFragment.getTitleResId());
                break;
            case 2:
                nextButton.setText(operatorFragment.getNextLabelResId());
                break;
            default:
                Log.e(TAG, "Viewpager has paged impossibly (item #" + item + ")");
                break;
        }
    }

    /**
     * From the confirmation page, back returns to phone entry. From operator selection, back
     * closes the activity instead of returning to confirmation. Page 0 and any unexpected index
     * fall through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        switch(viewPager.getCurrentItem()) {
            case 0: default:
                super.onBackPressed();
                break;
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                finish();
                break;
        }
    }

    void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        processingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A fragment reports which step it completed. Submission only happens when that step matches
     * the visible page, so an event from a fragment that is not the current page is ignored.
     */
    @Override
    public void onStepSelected(BaseStepFragment.Step step) {
        switch(viewPager.getCurrentItem()) {
            case 0:
                if (step == BaseStepFragment.Step.ENTER_NUMBER) onNextClicked();
                break;
            case 1:
                if (step == BaseStepFragment.Step.CONFIRM_NUMBER) onNextClicked();
                break;
            case 2:
                if (step == BaseStepFragment.Step.SELECT_OPERATOR) onNextClicked();
                break;
        }
    }
}
