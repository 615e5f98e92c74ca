/*
 * Checks whether the member has set an operator, and asks the server only until a stored flag says
 * so. When the flag is false it requests account settings. It sets the flag if the server reports
 * an operator, and passes the settings to BalanceManager either way. Errors are ignored and leave
 * the flag unset, so the next call sends the request again.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.settings.Settings;
import com.alrarel.client.api.settings.SettingsResponse;
import com.alrarel.client.model.AccountSettings;

public class HasSetOperatorHelper {
  AlraRelApplication alraRelApplication;
  BalanceManager balanceManager;

  public HasSetOperatorHelper(AlraRelApplication alraRelApplication) {
    this.alraRelApplication = alraRelApplication;
    this.balanceManager = alraRelApplication.getBalanceManager();
  }

  public void queryOperatorData() {
    // The same derived key is used to read the flag here and to write it in the callback.
    final String hasSetOperatorKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.member_set_operator");

    boolean hasSetOperator = alraRelApplication.getSharedPreferences().getBoolean(hasSetOperatorKey, false);

    if (!hasSetOperator) {
      AlraRelRequest<Settings> settingsRequest = new AlraRelRequest<>(new Settings(),
        new AlraRelResponse.ResponseCallback() {
          @Override
          public void onResponse(AlraRelResponse response) {
            SettingsResponse settingsResponse = (SettingsResponse) response.getApiResponse();
            AccountSettings accountSettings = settingsResponse.getAccountSettings();

            // Without an operator the flag stays false, and the next call requests the settings
            // again.
            if (accountSettings.hasOperatorSet()) {
              SharedPreferenceManager.updateSharedPreferences(hasSetOperatorKey, true);
            }

            // Balance data is updated from every successful settings response, whether or not an
            // operator is set.
            balanceManager.updateBalanceData(settingsResponse);
          }
        },
        new AlraRelResponse.ErrorResponseCallback() {
          @Override
          public void onErrorResponse(AlraRelError error) {
          }
        }
      );

      alraRelApplication.logAndHandleAPIRequest(settingsRequest);
    }
  }
}
