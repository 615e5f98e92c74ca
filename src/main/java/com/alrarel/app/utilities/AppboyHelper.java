package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.AppboyUser;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class AppboyHelper {
    AlraRelApplication alraRelApplication;
    SharedPreferences sharedPreferences;

    public AppboyHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    /**
     * Set up appboy
     */
    public void setUp(){
        // The stored id is applied only when getCurrentUser() returns null or its user id differs, so repeated
        // setUp calls with an unchanged id do nothing further.
        Appboy appboy = Appboy.getInstance(alraRelApplication);
        String appboyId = getAppboyId();
        AppboyUser user = appboy.getCurrentUser();
        if (user == null || !appboyId.equals(user.getUserId())) {
            appboy.changeUser(appboyId);
        }

    }

    public void registerAppboyLifecycleCallbacks(){
        // Register Appboy activity lifecycle callbacks
        alraRelApplication.registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());
    }

    /**
     * Return the member- or device-specific Appboy ID, generating it if missing
     * @return appboyId, the member-specific id if already logged in, otherwise the device-specific id
     */
    private String getAppboyId() {
        String appboyIdKey = "com.alrarel.app.appboy_user_id";

        if (alraRelApplication.memberLoggedIn()) {
            appboyIdKey = SharedPreferenceManager.personalizedPrefKey(appboyIdKey);
        }

        String appboyId = sharedPreferences.getString(appboyIdKey, "");

        if (Strings.isBlank(appboyId)) {
            appboyId = setAppboyId();
        }

        return appboyId;
    }

    /**
     * Generate, set, and return member- or device-specific Appboy ID
     * @return appboyId, a session id stored for the member if logged in, otherwise for the device
     */
    private String setAppboyId() {
        // Set and return a device-specific appboy user id regardless of member status
        String deviceAppboyIdKey = "com.alrarel.app.appboy_user_id";

        String deviceAppboyId = sharedPreferences.getString(deviceAppboyIdKey, "");

        if (Strings.isBlank(deviceAppboyId)) {
            deviceAppboyId = alraRelApplication.getAlraRelClient().getSessionId();

            // Storing session ID in SharedPreferences not SharedPreferenceManager
            sharedPreferences.edit().putString(deviceAppboyIdKey, deviceAppboyId).apply();

            // Send count request with appboy user id
            alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_appboy_user_id),
                    deviceAppboyId,
                    "",
                    String.valueOf(System.currentTimeMillis())
            );
        }

        String appboyId = deviceAppboyId;

        // Set and return a member-specific appboy user id if already logged in
        if (alraRelApplication.memberLoggedIn()) {
            String memberAppboyIdKey = "com.alrarel.app.appboy_user_id";
            memberAppboyIdKey = SharedPreferenceManager.personalizedPrefKey(memberAppboyIdKey);

            appboyId = sharedPreferences.getString(memberAppboyIdKey, "");

            if (Strings.isBlank(appboyId)) {
                appboyId = alraRelApplication.getAlraRelClient().getSessionId();

                // Storing session ID in SharedPreferences not SharedPreferenceManager
                sharedPreferences.edit().putString(memberAppboyIdKey, appboyId).apply();

                // Send count request with appboy user id
                alraRelApplication.getAlraRelClient().count(
                        alraRelApplication.getString(R.string.k2_appboy_user_id),
                        appboyId,
                        sharedPreferences.getString("com.alrarel.app.id", ""),
                        String.valueOf(System.currentTimeMillis())
                );
            }
        }

        return appboyId;
    }
}
