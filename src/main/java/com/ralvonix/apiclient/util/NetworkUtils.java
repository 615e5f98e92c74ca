/*
 * Reports whether WiFi or mobile data is connected by asking the system ConnectivityManager about
 * each network type. A missing service or missing network info counts as not connected.
 */
package com.ralvonix.apiclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isWifiConnected(Context context) {

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    return info == null || !info.isConnected() ? false : true;
  }

  public static boolean isMobileConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    return info != null && info.isConnected() ? true : false;
  }

  /**
   * Checks whether the device has WiFi or cellular data connected.
   *
   * @return {@code true} if connected, {@code false} otherwise
   */
  public static boolean isNetworkConnected(Context context) {
    // WiFi is checked first and mobile only when WiFi is down, so either one being connected gives
    // true.
    return isWifiConnected(context) || isMobileConnected(context);
  }
}
