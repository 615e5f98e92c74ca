/*
 * Gathers the device's advertising id and ad-tracking limit flag, the client session id, the
 * stored country and app version, and the OS API level, then sends them as one install request
 * through the application's request handler.
 */
package com.alrarel.app.utilities.installattribution;

import android.os.Build;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.member.GoogleAdwordsInstall;
import com.alrarel.client.model.DeviceInfo;

public class AdwordsHelper extends BaseHelper {

    DeviceInfo deviceInfo;

    public AdwordsHelper(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
    }

    public void trackAdwordsInstall(){
        deviceInfo = client.getDeviceInfo();

        String googleAdId = deviceInfo.getAdvertisingId();

        boolean limitAdTracking = deviceInfo.isLimitedAdtrackingEnabled();

        String sessionId = client.getSessionId();

        // Country comes back null and the app version 0 when those preference keys were never
        // written; both are sent as they are.
        String country = sharedPreferences.getString(SharedPreferenceKeys.CONFIRMATION_COUNTRY, null);

        int alrarelVersion = sharedPreferences.getInt(SharedPreferenceKeys.APP_VERSION, 0);

        int osVersion = Build.VERSION.SDK_INT;

        AlraRelRequest trackAdwordsRequest = new AlraRelRequest<>(new GoogleAdwordsInstall(sessionId, country, googleAdId, limitAdTracking, alrarelVersion, osVersion));

        alraRelApplication.logAndHandleAPIRequest(trackAdwordsRequest);

    }
}
