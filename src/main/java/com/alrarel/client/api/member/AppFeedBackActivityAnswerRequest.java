/*
 * Builds an authorized POST to app_feedback_answered that carries a yes/no answer plus title, logo
 * URL, doc id, comment and package id; the reply is parsed by a bare anonymous ApiResponse with no
 * extra fields.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AppFeedBackActivityAnswerRequest extends AuthorizedApiRequest {

	public AppFeedBackActivityAnswerRequest(boolean answer, String title,
			String logoURL, String cassandraDocId, String feedbackComment, String packageId) {

		setMethod(RequestMethod.POST);
		setEndpoint("app_feedback_answered");
		// The answer is sent as the string "1" for true and "0" for false.
		String answerText = "0";

		if(answer){
			answerText = "1";
		}

		getParams().put("answer", answerText);
		getParams().put("title", title);
		getParams().put("logo_url", logoURL);
		getParams().put("cassandra_doc_id", cassandraDocId);
		getParams().put("comment", feedbackComment);
		getParams().put("package_id", packageId);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new ApiResponse(){};
	}
}
