/*
 * Builds a POST to report_daily_data_usage with a member id and usage string;
 * CellularSeparatedDailyDataUsageRequest sends the same params to the _v2 endpoint.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class DailyDataUsage extends ApiRequest {

	public DailyDataUsage(String memberId, String dataUsage){
		
		setMethod(RequestMethod.POST);
		setEndpoint("report_daily_data_usage");
		getParams().put("data_usage", dataUsage);
		getParams().put("member_id", memberId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new InstalledAPKsResponse();
	}

}
