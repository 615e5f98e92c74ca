package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send the confirmation email for one of the member's addresses again.
 */
public class ResendEmailConfirmation extends AuthorizedApiRequest {

    public ResendEmailConfirmation(String email) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/resend_email_confirmation");
        getParams().put("email", email);
    }

    /**
     * Only the envelope is read; any server error is reported as an error with its type.
     */
    @Override
    public ApiResponse getApiResponse() {
        return new ApiResponse() {
            @Override
            public void parseErrors(JSONObject response) {
                super.parseErrors(response);
                try {
                    if (getError() == null && !response.isNull("error")) {
                        setError(new AlraRelError(response.get("error")));
                    }
                } catch (JSONException e) {
                    setError(new AlrarelJsonError(getClass().getSimpleName()));
                }
            }
        };
    }
}
