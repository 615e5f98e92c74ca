/*
 * Signals a completed registration through the error path and keeps the user details the server
 * sent with it, using the registration_complete message resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class RegistrationComplete extends JanaApiError {
    private String userId;
    private boolean luckyBrowserPrecredited;
    private String phoneNumber;
    private boolean userPrepaid;
    private Map<String, Object> experimentData;

    public RegistrationComplete() {

        messageResId = R.string.registration_complete;
    }

    /**
     * Used by the error factory. It reads user_id by a plain cast, which gives null when the key
     * is absent, and the two flags with false as defaults. The phone number and experiment data
     * come through MapUtils.get, and the factory's parseErrorData then adds the message.
     */
    public RegistrationComplete(Map<String, Object> data) {
        this.userId = (String) data.get("user_id");
        this.luckyBrowserPrecredited =
            MapUtils.getOrDefault(data, Boolean.class, "lucky_browser_precredited", false);
        this.phoneNumber = MapUtils.get(data, String.class, "phone_number");
        this.userPrepaid = MapUtils.getOrDefault(data, Boolean.class, "user_prepaid", false);
        this.experimentData = MapUtils.get(data, Map.class, "experiment_data");
        messageResId = R.string.registration_complete;
    }

}
