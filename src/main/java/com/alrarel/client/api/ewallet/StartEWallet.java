/*
 * Builds the POST request for the ewallet_entry endpoint by filling the inherited parameter map
 * with session, phone, language, wallet credentials, device data and referral values.
 * getApiResponse then supplies the object that parses the reply.
 */
package com.alrarel.client.api.ewallet;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.DeviceInfo;
import com.alrarel.client.utils.Strings;

import java.util.Map;

public class StartEWallet extends ApiRequest {

    public StartEWallet(String phoneNumber, String language, String eWalletUserId, String eWalletSessionToken,
                        String sessionId, DeviceInfo deviceInfo, String trafficCode,Map<String, Object> devicePhoneData,
                        String referrerCode, String referredOfferId) {

        setMethod(RequestMethod.POST);
        setEndpoint("ewallet_entry");
        getParams().put("session_id", sessionId);
        getParams().put("phone_number", phoneNumber);
        getParams().put("language", language);
        getParams().put("ewallet_user_id", eWalletUserId);
        getParams().put("ewallet_session_token", eWalletSessionToken);
        // A null deviceInfo throws NullPointerException here. device_info receives the login info
        // JSON as text, not as an object.
        getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
        // Only trafficCode goes through Strings.nullToEmpty; every other argument is put into the
        // map as passed.
        getParams().put("traffic_code", Strings.nullToEmpty(trafficCode));
        getParams().put("device_phone_data", devicePhoneData);
        getParams().put("referrer_code", referrerCode);
        getParams().put("referrer_offer_id", referredOfferId);
    }

    @Override
    public ApiResponse getApiResponse() { return new StartEWalletResponse(); }
}
