package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.InvalidPhoneNumber;
import com.alrarel.client.api.exceptions.PhoneNumberInUse;
import com.alrarel.client.api.exceptions.SMSPermissionFailed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a response to a registration request: the confirmation token for the
 * confirmation step, the new member's id and the number as the server formatted it.
 */
public class RegisterResponse extends ApiResponse {
    private String confirmationToken;
    private String memberId;
    private String phoneNumber;

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);
            if (this.getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");
                String errorType = new AlraRelError(responseError).getErrorType();
                if (errorType.equals("InvalidPhoneNumber")) {
                    setError(new InvalidPhoneNumber(responseError));
                } else if (errorType.equals("PhoneAlreadyExistsError")) {
                    setError(new PhoneNumberInUse(responseError));
                } else if (errorType.equals("SMSPermissionFailed")) {
                    setError(new SMSPermissionFailed(responseError));
                } else if (errorType.equals("InvalidPhoneNumberForCountry")) {
                    setError(typedError(R.string.invalid_phone_number_for_country, errorType));
                } else if (errorType.equals("InvalidInputError")) {
                    setError(typedError(R.string.invalid_registration_fields, errorType));
                } else if (errorType.equals("AirComException")) {
                    setError(typedError(R.string.sms_failed, errorType));
                } else {
                    setError(new AlraRelError(responseError));
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    private static AlraRelError typedError(int messageId, String errorType) {
        AlraRelError alraRelError = new AlraRelError(messageId);
        alraRelError.setErrorType(errorType);
        return alraRelError;
    }

    /**
     * confirmation_token is required on success; member_id and phone_number are optional.
     */
    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                confirmationToken = response.getString("confirmation_token");
                memberId = response.isNull("member_id") ? null : response.getString("member_id");
                phoneNumber = response.isNull("phone_number") ? null : response.getString("phone_number");
            }
        } catch (JSONException e) {
            this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public String getConfirmationToken() {
        return confirmationToken;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
