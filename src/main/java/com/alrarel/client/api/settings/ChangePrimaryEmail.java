/*
 * Holds the authorized request that sets the primary email, plus two nested types that load mobile
 * operators and circles for a country and language. ChangePrimaryEmail posts the address and gets
 * a ChangePrimaryEmailResponse, which parses nothing beyond the base class. GetOperator posts
 * country and language, and GetOperatorResponse fills operator and circle lists from a nested
 * "operators" object.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Circle;
import com.alrarel.client.model.Operator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePrimaryEmail extends AuthorizedApiRequest {
    
    public ChangePrimaryEmail(String email) {
        setMethod(RequestMethod.POST);
        setEndpoint("contacts/set_primary_email");
        
        getParams().put("email", email);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ChangePrimaryEmailResponse();
    }

    public static class GetOperator extends AuthorizedApiRequest {

        public GetOperator(String country, String language) {
            setMethod(RequestMethod.POST);
            setEndpoint("get_operators");

            getParams().put("country", country);
            getParams().put("language", language);
        }

        @Override
        public ApiResponse getApiResponse() {
            return new GetOperatorResponse();
        }
        
        /**
         * GetOperator overrides the authorized base's session handling and sends the id as
         * "session_id".
         */
        @Override
        public void setSessionId(String sessionId) {
            getParams().put("session_id", sessionId);
        }
    }

    public static class GetOperatorResponse extends ApiResponse {

        /**
         * Both lists are null before parsing. parseResponse recreates them on every call, so after
         * any parse, even a failed one, they are non-null.
         */
        List<Circle> circles;
        List<Operator> operators;

        @Override
        public void parseResponse(JSONObject response) {

            operators = new ArrayList<Operator>();
            circles = new ArrayList<Circle>();
            try {
                super.parseResponse(response);
                if (getError() == null && !response.isNull("operators")) {
                    // The reply nests the arrays as response.operators.operators and
                    // response.operators.circles, and either array may be missing or null on its
                    // own.
                    JSONObject operator_data = response.getJSONObject("operators");
                    if (!operator_data.isNull("operators")) {
                        JSONArray arr = operator_data.getJSONArray("operators");
                        for (int i = 0; i < arr.length(); i++) {
                            operators.add(new Operator(arr.getJSONObject(i)));
                        }
                    }
                    if (!operator_data.isNull("circles")) {
                        JSONArray arr = operator_data.getJSONArray("circles");
                        for (int i = 0; i < arr.length(); i++) {
                            circles.add(new Circle(arr.getJSONObject(i)));
                        }
                    }
                }
            } catch (JSONException e) {
                // Operators or circles added before the failure stay in the lists.
                setError(new AlrarelJsonError(getClass().getSimpleName()));
            }
        }

        public List<Operator> getOperators() {
            return operators;
        }

        public List<Circle> getCircles() {
            return circles;
        }
    }
}
