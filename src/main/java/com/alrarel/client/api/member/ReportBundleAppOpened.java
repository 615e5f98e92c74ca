/*
 * Sends an authorized POST to report_bundled_app_opened with the given package id as the
 * package_id parameter. The reply is parsed only by the base ApiResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ReportBundleAppOpened extends AuthorizedApiRequest {

    @Override
    public ApiResponse getApiResponse() {
        // The anonymous subclass adds no parsing, so nothing beyond the base response is read from
        // the reply.
        return new ApiResponse() {

        };
    }

    public ReportBundleAppOpened(String packageId) {
        setEndpoint("report_bundled_app_opened");
        getParams().put("package_id", packageId);
        setMethod(ApiRequest.RequestMethod.POST);
    }


}
