/*
 * Builds an authorized POST to "fetch_unread_push_messages" that sends the last fetch time and a
 * limit of 4, and hands the reply to PushMessageResponse.
 */
package com.alrarel.client.api.pushmessages;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class PushMessageRequest extends AuthorizedApiRequest {

    private static final Integer limit = 4;

    public PushMessageRequest(long lastFetchDate) {
        setMethod(RequestMethod.POST);
        setEndpoint("fetch_unread_push_messages");
        getParams().put("last_fetch_time", lastFetchDate);
        getParams().put("limit", limit);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new PushMessageResponse();
    }
}
