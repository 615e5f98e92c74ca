/*
 * Builds a POST to "track_adwords" that passes its arguments through unchanged as parameters. The
 * session id goes out as "auth_token" and the app version as "mcentversion". It extends ApiRequest
 * rather than AuthorizedApiRequest, and its reply is a GoogleAdwordsInstallResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

/**
 * Tracks First time app installs from AdWords clicks.
 * Pass through of simple data in the parameters.
 */

public class GoogleAdwordsInstall extends ApiRequest {

    public GoogleAdwordsInstall(String sessionId, String country, String googleAdId, boolean limitAdTrackingStatus, int alrarelVersion, int osVersion) {
        setMethod(RequestMethod.POST);
        setEndpoint("track_adwords");
        getParams().put("auth_token", sessionId);
        getParams().put("country", country);
        getParams().put("adid", googleAdId);
        getParams().put("lat", limitAdTrackingStatus);
        getParams().put("mcentversion", alrarelVersion);
        getParams().put("osversion", osVersion);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GoogleAdwordsInstallResponse();
    }
}
