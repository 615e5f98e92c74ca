/*
 * Builds an authorized POST to "contacts/update_phone_operator" that sends a phone number with
 * operator and circle ids; SetOperatorResponse only hands the reply to the base parser.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class SetOperator extends AuthorizedApiRequest {
    
    public SetOperator(String phoneNumber, String operatorId, String circleId) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/update_phone_operator");
        
        getParams().put("phone_number", phoneNumber);
        getParams().put("operator_id", operatorId);
        getParams().put("circle_id", circleId);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new SetOperatorResponse();
    }
}
