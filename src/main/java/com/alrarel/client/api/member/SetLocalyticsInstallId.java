/*
 * Builds an authorized POST to set_localytics_install_id sending the given id, answered by a
 * SetLocalyticsInstallIdResponse that reads a localytics_install_id field from the reply.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class SetLocalyticsInstallId extends AuthorizedApiRequest {
	public SetLocalyticsInstallId(String localyticsInstallId) {
		super();
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("set_localytics_install_id");
		getParams().put("localytics_install_id", localyticsInstallId);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new SetLocalyticsInstallIdResponse();
	}
}
