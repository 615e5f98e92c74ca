/*
 * Builds an authorized POST to "contacts/update_phone_subscriptions" that sends the SMS
 * subscription flag as "sms"; only the base ApiResponse parses the reply.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class UpdatePhoneSubscriptions extends AuthorizedApiRequest {

    public UpdatePhoneSubscriptions(Boolean smsSubscribed) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/update_phone_subscriptions");

        getParams().put("sms", smsSubscribed);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new UpdatePhoneSubscriptionsResponse();
    }
}
