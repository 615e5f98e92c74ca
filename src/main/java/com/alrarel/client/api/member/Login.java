package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.api.ReviewPromptDateUpdatingRequest;
import com.alrarel.client.model.DeviceInfo;

/**
 * A class that represents a login api request.
 */
public class Login extends ApiRequest implements ExperimentUpdatingRequest, ReviewPromptDateUpdatingRequest {

    /**
     * Pass the current session id and the phone number and password that the user enters on the
     * login screen.
     *
     * @param sessionId The current session id.
     * @param phoneNumber The phone number the user entered on the login screen.
     * @param password The password the user entered on the login screen.
     * @param deviceInfo The device info obtained from the current device.
     * @param referrerCode The member referral code.
     */
    public Login(String sessionId, String phoneNumber, String password, DeviceInfo deviceInfo, String referrerCode, String traffic_code) {
        setMethod(RequestMethod.POST);
        setEndpoint("login");
        getParams().put("session_id", sessionId); // Current session id
        getParams().put("phone_number", phoneNumber); // The phone number entered on the login screen
        getParams().put("password", password); // The password entered on the login screen

        // deviceInfo must not be null. It is read here, so the values reflect the device when the
        // request is built.
        getParams().put("device_country", deviceInfo.getReportedDeviceCountry());

        getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());

        // referrer_code and traffic_code are sent as given, possibly null. Register, by contrast,
        // turns a null traffic code into an empty string.
        getParams().put("referrer_code", referrerCode);
        getParams().put("traffic_code", traffic_code);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new LoginResponse();
    }

    /**
     * Replaces the session id put by the constructor, so the request can be resent under a new
     * session.
     */
    @Override
    public void setSessionId(String sessionId) {
        getParams().put("session_id", sessionId);
    }
}
