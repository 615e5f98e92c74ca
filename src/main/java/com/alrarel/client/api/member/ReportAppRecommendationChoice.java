/*
 * Builds an authorized POST to generate_app_recommendation with the chosen package id and the
 * invalid ids, the latter sent as a JSON array string, e.g. ["a","b"].
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.List;

import org.json.JSONArray;

public class ReportAppRecommendationChoice extends AuthorizedApiRequest {
	public ReportAppRecommendationChoice(String packageId, List<String> invalidPackageIds) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("generate_app_recommendation");
		getParams().put("package_id", packageId);
		getParams().put("invalid_package_ids", new JSONArray(invalidPackageIds).toString());
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ReportAppRecommendationChoiceResponse();
	}
}
