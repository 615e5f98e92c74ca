/*
 * Fills each view field of DeveloperToolsActivity and clears them all again on unbind. The
 * constructor performs every lookup at once through the Finder, checking both that the id is
 * present and that the view has the expected class. All ids are required, so one missing or
 * mistyped view stops construction. unbind nulls the same fields and then forgets the target, so
 * it can succeed only once per binding.
 */
package com.alrarel.app.activities;

import android.support.v7.widget.AppCompatSpinner;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class DeveloperToolsActivity_ViewBinding<T extends DeveloperToolsActivity> implements Unbinder {
  /**
   * Set in the constructor and held until unbind; a null value afterwards marks the bindings as
   * cleared.
   */
  protected T target;

  public DeveloperToolsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The string argument only labels the field in the error raised when the id is absent or has
    // the wrong class. For example, a Button laid out at R.id.language_spinner would fail here
    // because it is not an AppCompatSpinner.
    target.languageSettings = finder.findRequiredViewAsType(source, R.id.language_spinner, "field 'languageSettings'", AppCompatSpinner.class);
    target.yadupReportGranularity = finder.findRequiredViewAsType(source, R.id.yadup_report_granularity, "field 'yadupReportGranularity'", EditText.class);
    target.yadupReportSize = finder.findRequiredViewAsType(source, R.id.yadup_report_size, "field 'yadupReportSize'", EditText.class);
    target.yadupSendInterval = finder.findRequiredViewAsType(source, R.id.yadup_send_interval, "field 'yadupSendInterval'", EditText.class);
    target.yadupSubmit = finder.findRequiredViewAsType(source, R.id.yadup_submit, "field 'yadupSubmit'", Button.class);
    target.yadupReset = finder.findRequiredViewAsType(source, R.id.yadup_reset, "field 'yadupReset'", Button.class);
    target.yadupSaveNow = finder.findRequiredViewAsType(source, R.id.yadup_save_now, "field 'yadupSaveNow'", Button.class);
    target.yadupSendNow = finder.findRequiredViewAsType(source, R.id.yadup_send_now, "field 'yadupSendNow'", Button.class);
    target.dataUsageV2SendInput = finder.findRequiredViewAsType(source, R.id.data_usage_v2_send_interval_input, "field 'dataUsageV2SendInput'", EditText.class);
    target.dataUsageV2SendSubmit = finder.findRequiredViewAsType(source, R.id.data_usage_v2_send_interval_submit, "field 'dataUsageV2SendSubmit'", Button.class);
    // These assignments follow a different order from the activity's field declarations. That is
    // harmless because each lookup stands alone.
    target.dataUsageV2SendReset = finder.findRequiredViewAsType(source, R.id.data_usage_v2_send_interval_reset, "field 'dataUsageV2SendReset'", Button.class);
    target.dataUsageV2SaveInput = finder.findRequiredViewAsType(source, R.id.data_usage_v2_save_interval_input, "field 'dataUsageV2SaveInput'", EditText.class);
    target.dataUsageV2SaveSubmit = finder.findRequiredViewAsType(source, R.id.data_usage_v2_save_interval_submit, "field 'dataUsageV2SaveSubmit'", Button.class);
    target.dataUsageV2SaveReset = finder.findRequiredViewAsType(source, R.id.data_usage_v2_save_interval_reset, "field 'dataUsageV2SaveReset'", Button.class);
    target.dataUsageV1SaveSendIntervalInput = finder.findRequiredViewAsType(source, R.id.data_usage_v1_save_send_interval_input, "field 'dataUsageV1SaveSendIntervalInput'", EditText.class);
    target.dataUsageV1SaveSendIntervalSubmit = finder.findRequiredViewAsType(source, R.id.data_usage_v1_save_send_interval_submit, "field 'dataUsageV1SaveSendIntervalSubmit'", Button.class);
    target.dataUsageV1SaveSendIntervalReset = finder.findRequiredViewAsType(source, R.id.data_usage_v1_save_send_interval_reset, "field 'dataUsageV1SaveSendIntervalReset'", Button.class);
    target.dataUsageV2SendNow = finder.findRequiredViewAsType(source, R.id.data_usage_v2_send_now, "field 'dataUsageV2SendNow'", Button.class);
    target.dataUsageV2SaveNow = finder.findRequiredViewAsType(source, R.id.data_usage_v2_save_now, "field 'dataUsageV2SaveNow'", Button.class);
    target.dataUsageV1SendNow = finder.findRequiredViewAsType(source, R.id.data_usage_v1_send_now, "field 'dataUsageV1SendNow'", Button.class);
    target.dataUsageV1SaveNow = finder.findRequiredViewAsType(source, R.id.data_usage_v1_save_now, "field 'dataUsageV1SaveNow'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field bound in the constructor is reset here, so afterwards the activity no longer
    // refers to any of its views through these fields.
    target.languageSettings = null;
    target.yadupReportGranularity = null;
    target.yadupReportSize = null;
    target.yadupSendInterval = null;
    target.yadupSubmit = null;
    target.yadupReset = null;
    target.yadupSaveNow = null;
    target.yadupSendNow = null;
    target.dataUsageV2SendInput = null;
    target.dataUsageV2SendSubmit = null;
    target.dataUsageV2SendReset = null;
    target.dataUsageV2SaveInput = null;
    target.dataUsageV2SaveSubmit = null;
    target.dataUsageV2SaveReset = null;
    target.dataUsageV1SaveSendIntervalInput = null;
    target.dataUsageV1SaveSendIntervalSubmit = null;
    target.dataUsageV1SaveSendIntervalReset = null;
    target.dataUsageV2SendNow = null;
    target.dataUsageV2SaveNow = null;
    target.dataUsageV1SendNow = null;
    target.dataUsageV1SaveNow = null;

    // This is cleared last, after the fields, so that any later unbind call hits the check above.
    this.target = null;
  }
}
