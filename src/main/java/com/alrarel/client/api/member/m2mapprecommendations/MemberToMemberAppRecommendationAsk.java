/*
 * Builds an authorized POST request to "ask_app_recommendation" for one package id, whose reply is
 * parsed by MemberToMemberAppRecommendationAskResponse.
 */
package com.alrarel.client.api.member.m2mapprecommendations;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class MemberToMemberAppRecommendationAsk extends AuthorizedApiRequest {

    public MemberToMemberAppRecommendationAsk(String packageId) {

        setMethod(RequestMethod.POST);
        setEndpoint("ask_app_recommendation");

        getParams().put("package_id", packageId);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new MemberToMemberAppRecommendationAskResponse();
    }
}
