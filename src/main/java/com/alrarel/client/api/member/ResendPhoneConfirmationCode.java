package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.InvalidPhoneNumber;
import com.alrarel.client.api.exceptions.SMSPermissionFailed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send the SMS confirmation code for one of the member's numbers again.
 */
public class ResendPhoneConfirmationCode extends AuthorizedApiRequest {

    public ResendPhoneConfirmationCode(String phoneNumber) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/resend_phone_confirmation");
        getParams().put("phone_number", phoneNumber);
    }

    /**
     * SMSPermissionFailed (with its reason), InvalidPhoneNumber and AirComException get their own
     * messages; any other server error is reported with its type.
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
                        String errorType = new AlraRelError(responseError).getErrorType();
                        if (errorType.equals("SMSPermissionFailed")) {
                            setError(new SMSPermissionFailed(responseError));
                        } else if (errorType.equals("InvalidPhoneNumber")) {
                            setError(new InvalidPhoneNumber(responseError));
                        } else if (errorType.equals("AirComException")) {
                            AlraRelError alraRelError = new AlraRelError(R.string.sms_failed);
                            alraRelError.setErrorType(errorType);
                            setError(alraRelError);
                        } else {
                            setError(new AlraRelError(responseError));
                        }
                    }
                } catch (JSONException e) {
                    setError(new AlrarelJsonError(getClass().getSimpleName()));
                }
            }
        };
    }
}
