/*
 * Server error for an app version that is too low. The constructor fixes the message resource.
 * parseErrorData first lets the base class read the message, then pulls two version thresholds and
 * a download URL from the error map, passing 0, 0 and null as defaults.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class AppVersionTooLowException extends JanaApiError {

    private int minimumAppVersion;
    private int minimumSuggestedAppVersion;
    private String urlForApkDownload;

    public AppVersionTooLowException() {
        messageResId = R.string.app_version_too_low;
    }

    @Override
    public void parseErrorData(Map<String, Object> data) {
        super.parseErrorData(data);
        minimumAppVersion = MapUtils.getOrDefault(data, Integer.class, "minimum_app_version", 0);
        minimumSuggestedAppVersion = MapUtils.getOrDefault(data, Integer.class, "minimum_suggested_app_version", 0);
        urlForApkDownload = MapUtils.getOrDefault(data, String.class, "url_for_apk_download", null);
    }
}
