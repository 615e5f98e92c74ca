package com.alrarel.app.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alrarel.app.AlraRelApplication;

/**
 * What kind of network the device is on, as sent with API requests.
 */
public class NetworkConnectivityManager extends BaseHelper {
    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_OTHER = "other";

    public NetworkConnectivityManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) alraRelApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public boolean isInternetAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "none", "wifi", "mobile" or "other".
     */
    public String getCoarseConnectionType() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return TYPE_NONE;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * Like getCoarseConnectionType, with the mobile generation: "mobile_2g", "mobile_3g",
     * "mobile_4g" or "mobile" when unknown.
     */
    public String getConnectionType() {
        String coarse = getCoarseConnectionType();
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (!TYPE_MOBILE.equals(coarse) || networkInfo == null) {
            return coarse;
        }
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_MOBILE + "_2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TYPE_MOBILE + "_3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_MOBILE + "_4g";
            default:
                return TYPE_MOBILE;
        }
    }
}
