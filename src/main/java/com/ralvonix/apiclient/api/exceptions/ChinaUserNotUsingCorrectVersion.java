/*
 * Server error for a wrong app build. It sets its own message resource, and after the base class
 * reads the message, it takes a download URL from the error map, passing null as the default.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class ChinaUserNotUsingCorrectVersion extends JanaApiError {
    private String urlForApkDownload;

    public ChinaUserNotUsingCorrectVersion() {
        messageResId = R.string.invalid_china_version;
    }

    @Override
    public void parseErrorData(Map<String, Object> data) {
        super.parseErrorData(data);
        urlForApkDownload = MapUtils.getOrDefault(data, String.class, "url_for_apk_download", null);
    }
}
