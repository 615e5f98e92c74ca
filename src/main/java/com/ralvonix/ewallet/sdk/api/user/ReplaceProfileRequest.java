package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletRequest;

import java.util.List;

import okhttp3.Response;

/**
 * Request to replace the user's profile
 */
public class ReplaceProfileRequest extends SessionRequest {

    /**
     * Constructs the request
     * @param sessionToken The user's session token
     * @param givenName The user's given name [not checked locally]
     * @param gender The user's gender [not checked locally]
     * @param birthdayUnixtime The user's birthday
     * @param interests The user's interests [not checked locally]
     */
    public ReplaceProfileRequest(String sessionToken, String givenName, String gender, long birthdayUnixtime, List interests) {
        setSessionToken(sessionToken);
        putParam("given_name", givenName);
        putParam("gender", gender);
        // The birthday is boxed and sent exactly as passed, with no unit conversion.
        putParam("birthday", Long.valueOf(birthdayUnixtime));
        // The interests list is sent as given, like the given name and gender, with no local
        // checks.
        putParam("interests", interests);
    }

    @Override
    protected String getEndpoint() {
        return "user_profile/replace_all";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return newResponse(response);
    }

    /**
     * Creates a new response object for this request
     * @param response Pass this raw response to the constructor
     * @return A new response object
     */
    public WalletRequest newResponse(Response response) {
        // The declared return type is WalletRequest. ReplaceProfileResponse is package-private, so
        // callers outside this package only see it through that type.
        return new ReplaceProfileResponse(this, response);
    }
}
