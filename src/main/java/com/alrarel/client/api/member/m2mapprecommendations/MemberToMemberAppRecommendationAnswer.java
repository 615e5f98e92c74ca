/*
 * Builds an authorized POST request to the "answer_app_recommendation" endpoint that sends a
 * package id, a recommendation document id and a yes/no answer, and hands back a
 * MemberToMemberAppRecommendationAnswerResponse to parse the reply.
 */
package com.alrarel.client.api.member.m2mapprecommendations;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class MemberToMemberAppRecommendationAnswer extends AuthorizedApiRequest {

    public MemberToMemberAppRecommendationAnswer(String packageId, String m2MRecommendationDocumentId, boolean answer) {


        setMethod(RequestMethod.POST);
        setEndpoint("answer_app_recommendation");

        getParams().put("package_id", packageId);
        getParams().put("m2m_reco_doc_id", m2MRecommendationDocumentId);
        // The answer goes out as the string "1" for true and "0" for false.
        getParams().put("answer", answer ? "1" : "0");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new MemberToMemberAppRecommendationAnswerResponse();
    }
}
