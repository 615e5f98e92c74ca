/*
 * Parses the reply to an app recommendation answer: it runs the base error parsing, then turns a
 * non-null "error" field into an AlraRelError, and records malformed JSON as an AlrarelJsonError
 * naming this class.
 */
package com.alrarel.client.api.member.m2mapprecommendations;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberToMemberAppRecommendationAnswerResponse extends ApiResponse {

    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);

            // An error is added only when the base parse set none, so an error found by the base
            // class is not replaced.
            if (getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");
                setError(new AlraRelError(responseError));
            }

        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
    }

}
