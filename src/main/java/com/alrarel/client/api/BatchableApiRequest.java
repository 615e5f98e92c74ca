package com.alrarel.client.api;

import java.util.Map;

/**
 * A call that is not sent on its own: Client.handleAsync queues it and BatchedRequest sends it
 * inside a "batch" request, as one entry of the list under getBatchType(), with getBatchParams()
 * as its fields. Its reply is part of the batch reply, which is not parsed per call.
 */
public abstract class BatchableApiRequest extends ApiRequest {

    public abstract String getBatchType();

    public abstract Map<String, Object> getBatchParams();

    @Override
    public ApiResponse getApiResponse() {
        return new ApiResponse() {
        };
    }
}
