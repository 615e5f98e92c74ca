package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.model.DeviceInfo;
import com.alrarel.client.utils.Strings;

import java.util.Map;

/**
 * A class that represents a registration api request.
 */
public class Register extends ApiRequest implements ExperimentUpdatingRequest {

    /**
     * Pass the current session id and the phone number and password that the user enters on the
     * sign up screen.
     *
     * @param sessionId The current session id.
     * @param phoneNumber The phone number the user entered on the sign up screen.
     * @param password The password the user entered on the sign up screen.
     * @param country The country of the device.
     * @param language The language that the user has chosen for the application.
     * @param deviceInfo The device info obtained from the current device.
     */
    public Register(String sessionId, String phoneNumber, String password, String country, String language, DeviceInfo deviceInfo, String trafficCode, Map<String, Object> devicePhoneData) {
        setMethod(RequestMethod.POST);
        setEndpoint("register");
        getParams().put("session_id", sessionId); //Current session id
        getParams().put("phone_number", phoneNumber); // The phone number entered on the sign up screen
        getParams().put("password", password); // The password entered on the sign up screen
        getParams().put("country", country); // The country
        getParams().put("language", language); // The language
        // deviceInfo must not be null. It is sent as serialized JSON text.
        getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
        // A null traffic code is sent as an empty string. Login passes its traffic code through
        // unchanged.
        getParams().put("traffic_code", Strings.nullToEmpty(trafficCode));
        // Put as a map object rather than a string, unlike device_info, which is serialized to
        // JSON text first.
        getParams().put("device_phone_data", devicePhoneData);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new RegisterResponse();
    }

    @Override
    public void setSessionId(String sessionId) {
        getParams().put("session_id", sessionId);
    }
}
