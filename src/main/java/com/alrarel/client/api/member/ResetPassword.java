package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password, after ForgotPasswordAuthentication has put the one-time session's token on
 * the client.
 */
public class ResetPassword extends AuthorizedApiRequest {

    public ResetPassword(String newPassword) {
        setMethod(RequestMethod.POST);
        setEndpoint("profile/reset_password");
        getParams().put("new_password", newPassword);
    }

    /**
     * InvalidNewPassword and InvalidSessionStateError get the forgot-password messages, keeping
     * their type; any other server error is reported with its type.
     */
    @Override
    public ApiResponse getApiResponse() {
        return new ApiResponse() {
            @Override
            public void parseErrors(JSONObject response) {
                super.parseErrors(response);
                try {
                    if (getError() == null && !response.isNull("error")) {
                        Object responseError = response.get("error");
                        AlraRelError error = new AlraRelError(responseError);
                        if (error.getErrorType().equals("InvalidNewPassword")) {
                            error.setMessageId(R.string.forgot_password_invalid_new_password);
                        } else if (error.getErrorType().equals("InvalidSessionStateError")) {
                            error.setMessageId(R.string.forgot_password_invalid_session_state);
                        }
                        setError(error);
                    }
                } catch (JSONException e) {
                    setError(new AlrarelJsonError(getClass().getSimpleName()));
                }
            }
        };
    }
}
