/*
 * Runs the operator and circle selection step. initViews resets the loaded flag, binds the views,
 * wires retry and calls loadOperators. loadOperators shows the form when data is already applied,
 * fails at once without an API client, or asks OperatorCache to fetch data for the stored phone
 * number. The result returns through OperatorLoadCallback to onOperatorsLoaded or
 * showOperatorLoadFailed. The form, loading and failed panels are switched so one shows at a time.
 * setPhoneNumber has to precede initViews for the fetch to use the number.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DisplayPreferences;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectOperatorFragment extends BaseStepFragment {
    private static final String TAG = SelectOperatorFragment.class.getSimpleName();

    private TextView headingText;
    private TextView loadingText;
    private TextView failedText;
    private KeyValueSpinner operatorSpinner;
    private KeyValueSpinner circleSpinner;
    private View formContainer;
    private View loadingView;
    private View failedView;
    private Button retryButton;

    /**
     * compareAndSet in onOperatorsLoaded lets only the first successful result be applied, even if
     * a retry delivers another.
     */
    private final AtomicBoolean operatorsLoaded = new AtomicBoolean(false);

    private String phoneNumber = null;

    private Map<String, String> operators;
    private String selectedOperatorKey;

    private Map<String, String> circles;
    private String selectedCircleKey;

    @Override
    public void initViews(View view, Bundle arguments) {
        // Reset for each new view, so a recreated view fetches again and fills its own spinners
        // instead of showing an empty form.
        operatorsLoaded.set(false);
        bindViews(view);
        setupRetry();
        loadOperators();
        updateTexts();
    }

    private void bindViews(View view) {
        operatorSpinner = (KeyValueSpinner) view.findViewById(R.id.registration_select_operator_spinner_operator);
        circleSpinner = (KeyValueSpinner) view.findViewById(R.id.registration_select_operator_spinner_circle);
        formContainer = view.findViewById(R.id.registration_select_operator_input);
        loadingView = view.findViewById(R.id.registration_select_operator_input_loading);
        failedView = view.findViewById(R.id.registration_select_operator_input_load_failed);
        retryButton = (Button) view.findViewById(R.id.registration_select_operator_retry_load_operators);
        headingText = (TextView) view.findViewById(R.id.registration_select_operator_heading);
        loadingText = (TextView) view.findViewById(R.id.loading_operators);
        failedText = (TextView) view.findViewById(R.id.failed_loading);
    }

    private void setupRetry() {
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    void loadOperators() {
        Log.i(TAG, "Fetching operator data");

        if (operatorsLoaded.get()) {
            Log.i(TAG, "Operator data already loaded");
            showForm();
        } else {
            showLoading();

            // A missing API client counts as a failure straight away, so the retry panel shows and
            // OperatorCache is never called.
            if (ApiClientProvider.getClient(getContext()) == null) {
                Log.w(TAG, "Failed to get API client");
                showOperatorLoadFailed();
            } else {
                OperatorCache.fetchOperators(getContext(), phoneNumber, new OperatorLoadCallback(this));
            }
        }
    }

    void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles, String selectedOperatorKey, String selectedCircleKey) {
        // isAdded drops results that arrive after the fragment has left its activity.
        if (isAdded() && operatorsLoaded.compareAndSet(false, true)) {
            this.operators = operators;
            this.selectedOperatorKey = selectedOperatorKey;

            this.circles = circles;
            this.selectedCircleKey = selectedCircleKey;

            // Both spinners start disabled. Each update method re-enables its spinner only when it
            // has entries to show.
            setSpinnersEnabled(false);

            updateOperatorSpinner();
            updateCircleSpinner();

            showForm();
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the current row's key, which is the empty key while the prompt row is selected, or
     * null before the views exist.
     */
    public String getSelectedOperatorKey() {
        return (operatorSpinner == null) ? null : (String) operatorSpinner.getKey();
    }

    public String getSelectedCircleKey() {
        return (circleSpinner == null) ? null : (String) circleSpinner.getKey();
    }

    private void setSpinnersEnabled(boolean enabled) {
        operatorSpinner.setEnabled(enabled);
        circleSpinner.setEnabled(enabled);
    }

    protected void updateOperatorSpinner() {
        // With no operators the failed panel is shown. Otherwise the sorted list is loaded and the
        // key chosen by the fetch is restored.
        if (operators == null || operators.isEmpty()) {
            showOperatorLoadFailed();
        } else {
            populateSpinner(operatorSpinner, operators, null, R.string.select_operator);
            operatorSpinner.setEnabled(true);

            operatorSpinner.setSelectionByKey(selectedOperatorKey);
        }
    }

    protected boolean isCircleRequired() {
        return CountryHelper.isCircleSelectionEnabled(getContext());
    }

    protected void updateCircleSpinner() {
        // When circles are not required, the spinner is hidden. When they are required but none
        // arrived, it is left as it was, disabled by onOperatorsLoaded.
        if (isCircleRequired() == false) {
            circleSpinner.setVisibility(View.GONE);
        } else {
            if (circles == null || circles.isEmpty()) {
                return;
            }

            populateSpinner(circleSpinner, circles, null, R.string.select_circle);
            circleSpinner.setSelectionByKey(selectedCircleKey);
            circleSpinner.setEnabled(true);
            circleSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a context or values. Builds the adapter from the prompt-first sorted
     * map with a separate drop-down row layout, and selects initialSelection only when it is not
     * blank. Both callers here pass null and restore the selection themselves.
     */
    public void populateSpinner(KeyValueSpinner spinner, Map<String, String> values, String initialSelection, int selectOptionResId) {
        Context context = getContext();
        if (context != null && values != null) {
            String selectedOption = context.getString(selectOptionResId);
            values = buildSortedOptions(values, selectedOption);

            KeyValueSpinner.Adapter adapter = KeyValueSpinner.Adapter.create(getContext(), values, R.layout.ewallet_ui_spinner_item);
            adapter.setDropDownViewResource(R.layout.ewallet_ui_dropdown_spinner_item);
            adapter.load();
            adapter.notifyDataSetChanged();
            spinner.setAdapter(adapter);

            if (!FormatUtils.isBlank(initialSelection)) {
                spinner.setSelectionByKey(initialSelection);
            }
        }
    }

    /**
     * The prompt goes first under the empty key, then entries sorted by display value, so {x=Zeta,
     * y=Alpha} gives ""=prompt, y=Alpha, x=Zeta.
     */
    public static Map<String, String> buildSortedOptions(Map<String, String> options, String selectOption) {
        List<Map.Entry<String, String>> sortedOptions = new LinkedList<>(options.entrySet());
        Collections.sort(sortedOptions, new OperatorEntryComparator());

        options = new LinkedHashMap<>();
        options.put("", selectOption);

        for (Map.Entry<String, String> entry : sortedOptions) {
            options.put(entry.getKey(), entry.getValue());
        }

        return options;
    }

    /**
     * Package-private so OperatorLoadCallback can report errors. Only the retry panel stays
     * visible.
     */
    void showOperatorLoadFailed() {
        formContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        formContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }

    private void showForm() {
        formContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_select_operator;
    }

    public int getNextLabelResId() {
        // Returns the Next string when DisplayPreferences reports a further step, and Finish
        // otherwise.
        return (DisplayPreferences.hasNextStep(getContext())) ? R.string.next : R.string.finish;
    }

    public void updateTexts() {
        Context context = getContext();
        if (context != null) {
            headingText.setText(context.getString(R.string.select_operator));
            loadingText.setText(context.getString(R.string.loading_available_operators));
            failedText.setText(context.getString(R.string.failed_to_load_operators));
            retryButton.setText(context.getString(R.string.try_again));

            // The spinners are rebuilt only after data has been applied, so their prompt rows pick
            // up the refreshed strings. Before that, the pending fetch fills them.
            if (operatorsLoaded.get()) {
                updateOperatorSpinner();
                updateCircleSpinner();
            }
        }
    }

    @Override
    public Step getStep() {
        return Step.SELECT_OPERATOR;
    }
}
