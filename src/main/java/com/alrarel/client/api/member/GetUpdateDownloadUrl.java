package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * A class representing a request for getting the download url of the latest alrarel update.
 */
public class GetUpdateDownloadUrl extends AuthorizedApiRequest {
    /**
     * Sends no parameters of its own. The reply is parsed by GetUpdateDownloadUrlResponse.
     */
    public GetUpdateDownloadUrl() {
        setEndpoint("download_update");
        setMethod(ApiRequest.RequestMethod.POST);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GetUpdateDownloadUrlResponse();
    }
}
