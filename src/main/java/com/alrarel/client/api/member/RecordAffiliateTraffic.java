/*
 * Builds an authorized POST to "record_affiliate_attribution" carrying the affiliate id as given,
 * and supplies no response object for its reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class RecordAffiliateTraffic extends AuthorizedApiRequest {
    public RecordAffiliateTraffic(String affiliateId) {
        setMethod(RequestMethod.POST);
        setEndpoint("record_affiliate_attribution");
        getParams().put("affiliate_id", affiliateId);
    }

    /**
     * Not implemented
     * @return null
     */
    @Override
    public ApiResponse getApiResponse() {
        return null;
    }
}
