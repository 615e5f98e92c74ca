/*
 * Edits a phone number stored on the device: its nickname, enabled flag, operator and, in
 * countries with circles, its circle. onCreate loads the number from AccountsDao using the
 * "phone_number" intent extra and fills the form. It then asks OperatorCache for operator choices,
 * whose callback comes back into onOperatorsLoaded to fill the spinners. The operator area
 * switches among loading, content and failed views. saveChanges copies the form into the
 * PhoneNumber object and sends it in an asynchronous update request, with a processing overlay
 * shown while it runs.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.api.user.UpdatePhoneNumberRequest;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EWalletEditNumberActivity extends android.support.v7.app.AppCompatActivity {
    private static final String TAG = EWalletEditNumberActivity.class.getSimpleName();

    /**
     * Loaded by readPhoneNumberExtra. saveChanges changes this object in place before sending it,
     * so the in-memory copy holds the edits even if the request is never sent.
     */
    PhoneNumber phoneNumber;

    private EditText nicknameField;
    private KeyValueSpinner operatorSpinner;
    private KeyValueSpinner circleSpinner;
    private SwitchCompat activeSwitch;
    private Button updateButton;
    private Button cancelButton;
    private View processingView;
    private View operatorHolder;
    private View operatorLoading;
    private View operatorFailed;

    /**
     * Becomes true the first time operator data is applied. compareAndSet lets only one callback
     * fill the spinners, and later calls to loadOperators just show the content view.
     */
    private final AtomicBoolean operatorsLoaded = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPhoneNumberExtra();
        // A number that could not be loaded stops setup here, before any layout is set.
        // readPhoneNumberExtra has already called finish.
        if (phoneNumber == null) {
            return;
        }
        setTitle(getString(R.string.edit_sim_s, FormatUtils.formatPhoneNumber(this, phoneNumber.getNumber())));
        setContentView(R.layout.ewallet_activity_edit_number);
        bindViews();
        populateFields();
        setupUpdateButton();
        setupCancelButton();
        setupTouchBlock();
        enableHomeUp();
        trackViewFlow();
    }

    private void trackViewFlow() {
        ActivityTracker.track(this, new int[] {
                R.string.k_ewallet,
                R.string.k_edit_number_flow,
                R.string.k_view});
    }
    private void trackSubmitFlow() {
        ActivityTracker.track(this, new int[] {
                R.string.k_ewallet,
                R.string.k_edit_number_flow,
                R.string.k_submit});
    }

    private void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The client is fetched only to check that one is available. OperatorCache itself is given the
     * number string and this activity's callback, and a missing client goes straight to the failed
     * view.
     */
    private void loadOperators() {
        if (operatorsLoaded.get()) {
            Log.i(TAG, "Operator data already loaded");
            showOperatorContent();

        } else {
            showOperatorLoading();
            JanaApiClient apiClient = ApiClientProvider.getClient(this);
            if (apiClient==null) {
                Log.w(TAG, "Failed to get API client");
                showOperatorError();
            } else {
                OperatorCache.fetchOperators(this, phoneNumber.getNumber(), new EditNumberCallback(this));
            }
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both spinners are disabled first. Each setup method re-enables only the spinner it manages
     * to fill, so an empty operator or circle map leaves that spinner disabled.
     */
    void onOperatorsLoaded(final Map operators, final Map circles, final String selectedOperatorKey, final String selectedCircleKey) {
        if (operatorsLoaded.compareAndSet(false, true)) {
            setSpinnersEnabled(false);
            setupOperatorSpinner(operators, selectedOperatorKey);
            setupCircleSpinner(circles, selectedCircleKey);
            showOperatorContent();
        }
    }

    private void setSpinnersEnabled(boolean enabled) {
        operatorSpinner.setEnabled(enabled);
        circleSpinner.setEnabled(enabled);
    }

    /**
     * A null or empty map switches the operator area to the failed view and leaves the spinner
     * without a new adapter.
     */
    protected void setupOperatorSpinner(Map operators, String selectedOperatorKey) {
        if (operators == null || operators.isEmpty()) {
            showOperatorError();
            return;
        }

        setupSpinner(operatorSpinner, operators, null, R.string.select_operator);
        operatorSpinner.setEnabled(true);
        // The saved operator is selected after the adapter is set, because selecting by key needs
        // the adapter's items.
        operatorSpinner.setSelectionByKey(selectedOperatorKey);
    }

    protected boolean hasCircles() {
        return CountryHelper.hasCircles(this);
    }

    /**
     * With no circles in the country, the spinner is hidden. With circles but no data, the spinner
     * is left disabled and its visibility is unchanged.
     */
    protected void setupCircleSpinner(Map circles, String selectedCircleKey) {
        if (!hasCircles()) {
            circleSpinner.setVisibility(View.GONE);
            return;
        } else if (circles == null || circles.isEmpty()) {
            return;
        }

        setupSpinner(circleSpinner, circles, null, R.string.select_circle);
        circleSpinner.setEnabled(true);
        circleSpinner.setVisibility(View.VISIBLE);
        circleSpinner.setSelectionByKey(selectedCircleKey);
    }

    /**
     * The callers here pass null for selectedId, so the selection at the end is skipped and they
     * select by key themselves afterwards. A null map returns with the spinner unchanged.
     */
    public void setupSpinner(KeyValueSpinner spinner, Map items, String selectedId, int hintResId) {
        if (items == null) return;

        final KeyValueSpinner.OptionsAdapter adapter =
                KeyValueSpinner.OptionsAdapter.create(this, sortedWithHeader(items, getString(hintResId)), R.layout.ewallet_ui_spinner_item);
        adapter.setDropDownViewResource(R.layout.ewallet_ui_dropdown_spinner_item);
        adapter.prepareItems();
        adapter.notifyDataSetChanged();
        spinner.setAdapter(adapter);

        if (!FormatUtils.isBlank(selectedId))
            spinner.setSelectionByKey(selectedId);
    }

    /**
     * Builds an ordered map whose first entry maps the empty key "" to the hint. The remaining
     * entries follow in EntryValueComparator order, kept in place by LinkedHashMap's insertion
     * order. If the input already has a "" key, its value replaces the hint but stays in first
     * position. Entries are treated as String to String.
     */
    public static Map sortedWithHeader(Map unsorted, String hintText) {
        List<Map.Entry<String,String>> pairList = new LinkedList<Map.Entry<String, String>>(unsorted.entrySet());
        Collections.sort(pairList, new EntryValueComparator());
        Map sorted = new LinkedHashMap();

        sorted.put("",hintText);
        // We left the hint text at the top, but now process the rest of them sorted.
        for (Map.Entry<String,String> pair : pairList)
            sorted.put(pair.getKey(),pair.getValue());
        return sorted;
    }

    private void populateFields() {
        // With no nickname, the field shows the formatted number. saveChanges treats that same
        // text as meaning no nickname.
        nicknameField.setText( phoneNumber.getNickname() != null
                                ? phoneNumber.getNickname()
                                : FormatUtils.formatPhoneNumber(this, phoneNumber.getNumber()) );
        // Operator loading starts here, during onCreate, once the views are bound.
        loadOperators();
        activeSwitch.setChecked(phoneNumber.isEnabled());
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(new EditNumberCloseListener(this));
    }

    final void showOperatorError() {
        operatorHolder.setVisibility(View.GONE);
        operatorLoading.setVisibility(View.GONE);
        operatorFailed.setVisibility(View.VISIBLE);
    }

    /** Operator data currently being loaded */
    private void showOperatorLoading() {
        operatorHolder.setVisibility(View.GONE);
        operatorLoading.setVisibility(View.VISIBLE);
        operatorFailed.setVisibility(View.GONE);
    }

    /** Operator data loaded */
    private void showOperatorContent() {
        operatorHolder.setVisibility(View.VISIBLE);
        operatorLoading.setVisibility(View.GONE);
        operatorFailed.setVisibility(View.GONE);
    }

    private void setupUpdateButton() {
        updateButton.setOnClickListener(new EditNumberSaveListener(this));
    }

    void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The processing overlay gets its own touch listener, so touches on it are handled by this
     * listener while a save runs.
     */
    private void setupTouchBlock() {
        processingView.setOnTouchListener(new EditNumberTouchBlocker(this));
    }

    private void showProcessing() {
        processingView.setVisibility(View.VISIBLE);
    }

    final void hideProcessing() {
        processingView.setVisibility(View.GONE);
    }

    final void saveChanges() {
        hideKeyboard();
        showProcessing();

        trackSubmitFlow();

        // The header entry's key is "", which counts as blank. If the hint row is still selected,
        // the saved operator and circle are left unchanged.
        final String operatorSelectedId = (String) operatorSpinner.getKey();
        final String operatorSelectedName = operatorSpinner.getValue()!=null ? operatorSpinner.getValue().toString() : null;
        final String circleSelectedId = (String) circleSpinner.getKey();
        final String circleSelectedName = circleSpinner.getValue()!=null ? circleSpinner.getValue().toString() : null;
        CharSequence nickname = nicknameField.getText();

        // If the field still equals the formatted number, the nickname is saved as null. For
        // example, an untouched field showing the formatted number does not become a nickname.
        phoneNumber.setNickname(
                nickname != null && !nickname.toString().equals(FormatUtils.formatPhoneNumber(this, phoneNumber.getNumber()))
                        ? nickname.toString()
                        : null
        );
        phoneNumber.setEnabled(activeSwitch.isChecked());

        if (!FormatUtils.isBlank(operatorSelectedId)) {
            phoneNumber.setOperatorId(operatorSelectedId);
            phoneNumber.setOperatorName(operatorSelectedName);

            // The circle is updated only together with an operator choice and only in countries
            // with circles. A circle picked without an operator is not saved.
            if (hasCircles() && !FormatUtils.isBlank(circleSelectedId)) {
                phoneNumber.setCircleId(circleSelectedId);
                phoneNumber.setCircleName(circleSelectedName);
            }
        }

        final JanaApiClient apiClient = ApiClientProvider.getClient(this);
        // Without a client, the overlay is hidden and no message is shown. The edits stay applied
        // to the in-memory phoneNumber object.
        if ( apiClient == null ) {
            hideProcessing();
        } else {
            apiClient.executeAsync(new UpdatePhoneNumberRequest(SessionHelper.getSessionToken(this), phoneNumber), new EditNumberResultCallback(this), new EditNumberFailureCallback(this));
        }
    }

    /**
     * finish only schedules the activity to close, so this method keeps running after each failed
     * check. onCreate relies on phoneNumber being null afterwards to stop setup.
     */
    private void readPhoneNumberExtra() {
        Intent intent = getIntent();

        if (!intent.hasExtra("phone_number")) {
            Log.e(TAG, "Started edit intent without phone number");
            finish();
        }
        final String pn = intent.getStringExtra("phone_number");
        if (pn == null) {
            Log.e(TAG, "Started edit intent with null phone number");
            finish();
        }

        AccountsDao accountsDao = AccountsDao.getInstance(this);
        phoneNumber = accountsDao.getPhoneNumber(pn);
        if (phoneNumber == null) {
            Log.e(TAG, "Failed to fetch phone number " + pn + " from DB");
            finish();
        }
    }

    private void bindViews() {
        nicknameField = (EditText) findViewById(R.id.activity_edit_number_nickname);
        operatorSpinner =(KeyValueSpinner) findViewById(R.id.activity_edit_number_spinner_operator);
        circleSpinner = (KeyValueSpinner) findViewById(R.id.activity_edit_number_spinner_circle);
        activeSwitch = (SwitchCompat) findViewById(R.id.activity_edit_number_active_switch);
        updateButton = (Button) findViewById(R.id.activity_edit_number_update_button);
        cancelButton = (Button) findViewById(R.id.activity_edit_number_cancel_button);
        processingView = findViewById(R.id.activity_edit_number_processing_view);
        operatorHolder = findViewById(R.id.activity_edit_number_operator_holder);
        operatorLoading = findViewById(R.id.activity_edit_number_operator_loading);
        operatorFailed = findViewById(R.id.activity_edit_number_operator_failed_to_load);
    }
}
