/*
 * Shows a developer settings screen and hands every bound control to the application's
 * DeveloperToolsHelper, which holds all of the screen's behaviour. onActivityCreate sets the
 * layout, binds the annotated fields, prepares the helper with this activity and the application,
 * and then passes each view to it.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.utilities.DeveloperToolsHelper;

public class DeveloperToolsActivity extends BaseAlraRelActionBarActivity {
    /**
     * ButterKnife.bind fills each annotated field from the view with the given id in the inflated
     * layout. The fields are package-visible rather than private so that the binding class in this
     * package can assign them.
     */
    @BindView(R.id.language_spinner) AppCompatSpinner languageSettings;
    @BindView(R.id.yadup_report_granularity) EditText yadupReportGranularity;
    @BindView(R.id.yadup_report_size) EditText yadupReportSize;
    @BindView(R.id.yadup_send_interval) EditText yadupSendInterval;
    @BindView(R.id.yadup_submit) Button yadupSubmit;
    @BindView(R.id.yadup_reset) Button yadupReset;
    @BindView(R.id.yadup_save_now) Button yadupSaveNow;
    @BindView(R.id.yadup_send_now) Button yadupSendNow;
    @BindView(R.id.data_usage_v2_send_interval_input) EditText dataUsageV2SendInput;
    @BindView(R.id.data_usage_v2_send_interval_submit) Button dataUsageV2SendSubmit;
    @BindView(R.id.data_usage_v2_save_interval_input) EditText dataUsageV2SaveInput;
    @BindView(R.id.data_usage_v2_save_interval_submit) Button dataUsageV2SaveSubmit;
    @BindView(R.id.data_usage_v2_send_interval_reset) Button dataUsageV2SendReset;
    @BindView(R.id.data_usage_v2_save_interval_reset) Button dataUsageV2SaveReset;
    @BindView(R.id.data_usage_v1_save_send_interval_input) EditText dataUsageV1SaveSendIntervalInput;
    @BindView(R.id.data_usage_v1_save_send_interval_submit) Button dataUsageV1SaveSendIntervalSubmit;
    @BindView(R.id.data_usage_v1_save_send_interval_reset) Button dataUsageV1SaveSendIntervalReset;
    @BindView(R.id.data_usage_v2_send_now) Button dataUsageV2SendNow;
    @BindView(R.id.data_usage_v2_save_now) Button dataUsageV2SaveNow;
    @BindView(R.id.data_usage_v1_save_now) Button dataUsageV1SaveNow;
    @BindView(R.id.data_usage_v1_send_now) Button dataUsageV1SendNow;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind, since binding looks every id up in
        // the content view. Binding earlier would fail on the first required view.
        setContentView(R.layout.activity_developer_tools);
        ButterKnife.bind(this);

        DeveloperToolsHelper developerToolsHelper = mApplication.getDeveloperToolsHelper();
        // The helper is given the activity and application first and the views second. The
        // arguments to setUpViews must follow its parameter order exactly, because many views
        // share the EditText and Button types and a swapped pair would still compile.
        developerToolsHelper.setUp(this, mApplication);
        developerToolsHelper.setUpViews(
            languageSettings, yadupReportGranularity, yadupReportSize, yadupSendInterval,
            yadupSubmit, yadupReset, yadupSaveNow, yadupSendNow, dataUsageV2SendInput,
            dataUsageV2SendSubmit, dataUsageV2SaveInput, dataUsageV2SaveSubmit, dataUsageV2SendReset,
            dataUsageV2SaveReset, dataUsageV1SaveSendIntervalInput, dataUsageV1SaveSendIntervalSubmit,
            dataUsageV1SaveSendIntervalReset, dataUsageV2SendNow, dataUsageV2SaveNow, dataUsageV1SaveNow,
            dataUsageV1SendNow
        );
    }
}
