/*
 * Builds an authorized POST to "contacts/add_phone" with the number and the operator and circle
 * ids, the same three params SetOperator sends. AddPhoneResponse parses the confirmation data or
 * maps phone errors.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AddPhone extends AuthorizedApiRequest {
    
    public AddPhone(String phoneNumber, String operatorId, String circleId) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/add_phone");
        
        getParams().put("phone_number", phoneNumber);
        getParams().put("operator_id", operatorId);
        getParams().put("circle_id", circleId);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new AddPhoneResponse();
    }
}
