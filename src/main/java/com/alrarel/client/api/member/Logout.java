package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.model.DeviceInfo;

/**
 * A class that represents a logout api request.
 */
public class Logout extends AuthorizedApiRequest {
    /**
     * deviceInfo must not be null. Its four getters are called at construction, so the values
     * reflect the device when the request is built.
     */
    public Logout(DeviceInfo deviceInfo) {
        setMethod(RequestMethod.POST);
        setEndpoint("logout");

        // Report the current device identifiers along with the logout.
        getParams().put("device_id", deviceInfo.getDeviceId());
        getParams().put("advertising_id", deviceInfo.getAdvertisingId());
        getParams().put("android_id", deviceInfo.getAndroidId());
        getParams().put("serial", deviceInfo.getSerial());
    }

    @Override
    public ApiResponse getApiResponse() {
        return new LogoutResponse();
    }
}
