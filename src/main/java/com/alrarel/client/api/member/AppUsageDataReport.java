/*
 * Builds a POST to report_app_usage_data on the plain ApiRequest base, carrying a member id and a
 * usage payload string; AppUsageDataReportResponse parses the reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class AppUsageDataReport extends ApiRequest {

	public AppUsageDataReport(String dataToReport, String memberId){
		setMethod(RequestMethod.POST);
		setEndpoint("report_app_usage_data");
		getParams().put("member_id", memberId);
		getParams().put("app_usage_data", dataToReport);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new AppUsageDataReportResponse();
	}

}
