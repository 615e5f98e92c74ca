/*
 * Registers a push token for the session's user by sending the session token, host app id and
 * token to "fcm/add_token". Its response type adds nothing to ApiResponse2, so callers only check
 * the outcome.
 */
package com.ralvonix.ewallet.sdk.request.fcm;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

/**
 * Registers an FCM token for the user.
 */
public class FcmTokenRequest extends SessionRequest {
    public FcmTokenRequest(String sessionToken, String hostApp, String fcmToken) {
        setSessionToken(sessionToken);
        setHostApp(hostApp);

        putParam("fcm_token", fcmToken);
    }

    @Override
    protected String getEndpoint() {
        return "fcm/add_token";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    /**
     * Typed counterpart of parseResponse, returning FcmTokenResponse directly.
     */
    public FcmTokenResponse createResponse(Response response) {
        return new FcmTokenResponse(response);
    }

    public static class FcmTokenResponse extends ApiResponse2 {
        public FcmTokenResponse(Response response) {
            super(response);
        }
    }
}
