/*
 * Builds a POST to report_daily_data_usage_v2 with a member id and a data usage string, and parses
 * the reply with InstalledAPKsResponse, the same type DailyDataUsage uses.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class CellularSeparatedDailyDataUsageRequest extends ApiRequest {

	public CellularSeparatedDailyDataUsageRequest(String memberId, String dataUsage){
		
		setMethod(RequestMethod.POST);
		setEndpoint("report_daily_data_usage_v2");
		getParams().put("data_usage", dataUsage);
		getParams().put("member_id", memberId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new InstalledAPKsResponse();
	}

}
