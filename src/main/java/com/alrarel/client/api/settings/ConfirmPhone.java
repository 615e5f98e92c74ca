/*
 * Builds an authorized POST to "contacts/confirm_phone" with the number and its confirmation code;
 * ConfirmPhoneResponse reads the returned phone data or maps the error.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ConfirmPhone extends AuthorizedApiRequest {

    public ConfirmPhone(String phoneNumber, String confirmationCode) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/confirm_phone");

        getParams().put("phone_number", phoneNumber);
        getParams().put("confirmation_code", confirmationCode);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ConfirmPhoneResponse();
    }
}
