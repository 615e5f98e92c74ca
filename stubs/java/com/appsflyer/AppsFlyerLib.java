// Stand-in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK (not served at a version that fits):
// keeps the customer user id and an install id in memory. Records and sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String installId = UUID.randomUUID().toString();
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        return installId;
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setGCMProjectNumber(Context context, String projectNumber) {
    }

    public void startTracking(Application application, String devKey) {
    }

    /** Takes the install-referrer broadcast. */
    public void onReceive(Context context, Intent intent) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
