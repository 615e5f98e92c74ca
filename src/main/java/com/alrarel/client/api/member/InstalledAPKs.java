/*
 * Builds a POST to "report_installed_apks" carrying a member id and the installed-apk list as one
 * string, both as given; the reply is an InstalledAPKsResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

/**
 * Used for a device to report installed apks.
 */
public class InstalledAPKs extends ApiRequest {

    public InstalledAPKs(String installedAPKs, String memberId){
        setMethod(RequestMethod.POST);
        setEndpoint("report_installed_apks");
        getParams().put("member_id", memberId);
        getParams().put("installed_apks", installedAPKs);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new InstalledAPKsResponse();
    }
}
