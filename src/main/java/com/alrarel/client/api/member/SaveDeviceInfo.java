package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.DeviceInfo;

/**
 * Sends the device info again when its hash has changed since the last stored one. The reply is
 * only logged.
 */
public class SaveDeviceInfo extends ApiRequest {

    /**
     * deviceInfo must not be null. It is sent as serialized JSON text, as Register sends it.
     */
    public SaveDeviceInfo(String sessionId, String pcid, String oldPcid, DeviceInfo deviceInfo) {
        setMethod(RequestMethod.POST);
        setEndpoint("save_device_info");
        getParams().put("session_id", sessionId);
        getParams().put("pcid", pcid);
        getParams().put("old_pcid", oldPcid);
        getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ApiResponse() {
        };
    }

    @Override
    public void setSessionId(String sessionId) {
        getParams().put("session_id", sessionId);
    }
}
