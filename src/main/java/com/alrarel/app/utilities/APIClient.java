package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.UpdateRequiredActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.Client;
import com.alrarel.client.ClientFactory;
import com.alrarel.client.api.exceptions.Unauthorized;
import com.alrarel.client.api.exceptions.UpdateRequired;

/**
 * Builds the app's API client from the host and port settings (alrarel_host, alrarel_port) and
 * the session values kept in shared preferences.
 */
public class APIClient {

    public static Client getClient(final AlraRelApplication alraRelApplication,
                                   Client.ReadyCallback readyCallback,
                                   Client.ProcessCallback processCallback,
                                   Client.DefaultAlraRelErrorHandler errorHandler) {
        final SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        String host = alraRelApplication.getString(R.string.alrarel_host);
        Integer port = Integer.valueOf(alraRelApplication.getString(R.string.alrarel_port));
        Integer deviceHash = sharedPreferences.contains(SharedPreferenceKeys.MEMBER_DEVICE_HASH)
                ? sharedPreferences.getInt(SharedPreferenceKeys.MEMBER_DEVICE_HASH, 0) : null;
        // A stored referrer code goes with the session start.
        Bundle apiParams = null;
        String referrerCode = sharedPreferences.getString("com.alrarel.app.referrer_code", null);
        if (!Strings.isBlank(referrerCode)) {
            apiParams = new Bundle();
            apiParams.putString("referrer_code", referrerCode);
        }

        return ClientFactory.getAndroidClient(alraRelApplication, host, port, null,
                sharedPreferences.getString(SharedPreferenceKeys.AUTH_TOKEN_KEY, null),
                null,
                deviceHash,
                sharedPreferences.getString(SharedPreferenceKeys.MEMBER_PCID, null),
                sharedPreferences.getString(SharedPreferenceKeys.GCM_REGISTRATION_ID, null),
                readyCallback,
                processCallback,
                errorHandler,
                new AlraRelResponse.UnauthorizedCallback() {
                    @Override
                    public void onUnauthorized(Unauthorized unauthorized) {
                        // BounceToLoginReceiver clears the member's data and logs in again.
                        alraRelApplication.sendBroadcast(new Intent("com.alrarel.app.UNAUTHORIZED_API_REQUEST").setPackage(alraRelApplication.getPackageName()));
                    }
                },
                new AlraRelResponse.UpdateRequiredCallback() {
                    @Override
                    public void onUpdateRequired(UpdateRequired error) {
                        // The splash checks this version on every start.
                        sharedPreferences.edit().putInt(SharedPreferenceKeys.UPDATE_REQUIRED_VERSION, error.getRequiredVersion()).apply();
                        Intent intent = new Intent(alraRelApplication, UpdateRequiredActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        alraRelApplication.startActivity(intent);
                    }
                },
                alraRelApplication.getLogoutHelper().getMissingAuthHandler(),
                apiParams);
    }
}
