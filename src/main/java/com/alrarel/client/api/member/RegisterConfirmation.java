package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.ExperimentUpdatingRequest;
import com.alrarel.client.api.ReviewPromptDateUpdatingRequest;
import com.alrarel.client.model.DeviceInfo;

/**
 * A class that represents a registration confirmation api request.
 */
public class RegisterConfirmation extends ApiRequest implements ExperimentUpdatingRequest, ReviewPromptDateUpdatingRequest {

    /**
     * @param confirmationToken The token received at the time of sign up.
     * @param confirmationCode The confirmation code entered by the user on the sign up confirmation screen.
     * @param deviceInfo The device info obtained from the current device.
     * @param referrerCode The member referral code.
     * @param affiliateId The traffic code of the new member.
     * @param referredOfferId The referred offer of the new member.
     * @param confirmationMethod The confirmation method.
     */
    public RegisterConfirmation(String confirmationToken, String confirmationCode, DeviceInfo deviceInfo, String referrerCode, String affiliateId, String referredOfferId, String confirmationMethod) {
        // deviceInfo may be null here, unlike in Login and Register. device_info is then left out
        // of the params entirely.
        setMethod(RequestMethod.POST);
        setEndpoint("register_confirmation");
        getParams().put("confirmation_token", confirmationToken);
        getParams().put("confirmation_code", confirmationCode);
        getParams().put("referrer_code", referrerCode);
        // The affiliateId argument is sent under traffic_code, the same key Login and Register
        // use.
        getParams().put("traffic_code", affiliateId);
        getParams().put("referred_offer", referredOfferId);
        getParams().put("confirmation_method", confirmationMethod);
        if (deviceInfo != null) {
            getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
        }
    }

    /**
     * @param confirmationToken The token received at the time of sign up.
     * @param confirmationCode The confirmation code entered by the user on the sign up confirmation screen.
     * @param deviceInfo The device info obtained from the current device.
     * @param referrerCode The member referral code.
     * @param affiliateId The traffic code of the new member.
     * @param referredOfferId The referred offer of the new member.
     * @param confirmationMethod The confirmation method.
     * @param currentAccessToken The current Facebook access token.
     */
    public RegisterConfirmation(String confirmationToken, String confirmationCode, DeviceInfo deviceInfo, String referrerCode, String affiliateId, String referredOfferId, String confirmationMethod, String currentAccessToken) {
        // Takes the same parameters as the first constructor plus facebook_token. Any change to
        // the shared fields must be made in both constructors.
        setMethod(RequestMethod.POST);
        setEndpoint("register_confirmation");
        getParams().put("confirmation_token", confirmationToken);
        getParams().put("confirmation_code", confirmationCode);
        getParams().put("referrer_code", referrerCode);
        getParams().put("traffic_code", affiliateId);
        getParams().put("referred_offer", referredOfferId);
        getParams().put("confirmation_method", confirmationMethod);
        // The token is put as given, even when null.
        getParams().put("facebook_token", currentAccessToken);
        // As in the first constructor, a null deviceInfo omits device_info rather than failing.
        if (deviceInfo != null) {
            getParams().put("device_info", deviceInfo.getLoginInfoJSON().toString());
        }
    }

    @Override
    public ApiResponse getApiResponse() {
        return new RegisterConfirmationResponse();
    }
}
