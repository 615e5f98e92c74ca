/*
 * Builds an authorized POST to "contacts/add_email" with the address and an autocorrect flag;
 * AddEmailResponse parses any confirmation data, suggestion or email-specific error.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AddEmail extends AuthorizedApiRequest {
    
    public AddEmail(String email, Boolean autocorrect) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/add_email");
        
        getParams().put("email", email);
        getParams().put("autocorrect", autocorrect);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new AddEmailResponse();
    }
}
