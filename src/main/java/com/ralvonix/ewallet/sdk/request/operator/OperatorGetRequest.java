/*
 * Looks up, for a phone number in a country, the available operators and circles and the ones
 * currently assigned, using "operator/get" without a session token. The response flattens the
 * "available_operators" lists into id-to-name maps and reads the current operator and circle ids
 * from "current_operator". Unsuccessful replies skip parsing entirely, so every getter then
 * returns null.
 */
package com.ralvonix.ewallet.sdk.request.operator;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.request.HostAppRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * Gets the available operators and circles, and the current operator, for a phone number.
 */

public class OperatorGetRequest extends HostAppRequest {
    public OperatorGetRequest(String country, String language, String phoneNumber) {
        putParam("country", country);
        putParam("phone_number", phoneNumber);
        // The language is lower-cased with the ENGLISH locale so the result does not depend on the
        // device locale; a null language is passed through as null.
        putParam("language", language != null ? language.toLowerCase(Locale.ENGLISH) : language);
    }

    @Override
    protected String getEndpoint() {
        return "operator/get";
    }

    @Override
    public ApiResponse2 parseResponse(Response response) {
        return createResponse(response);
    }

    public OperatorGetResponse createResponse(Response response) {
        return new OperatorGetResponse(response);
    }

    public static class OperatorGetResponse extends ApiResponse2 {
        private Map operators;
        private Map circles;
        private String currentOperatorID;
        private String currentCircleID;

        public OperatorGetResponse(Response response) {
            super(response);
        }

        @Override
        protected void onDataParsed() {
            // Returning here leaves operators and circles null rather than empty, so callers must
            // check success before using the maps.
            if (!isSuccess()) return;

            operators = new HashMap();
            circles = new HashMap();

            // Parse available operator list
            final Map availableOperators = (HashMap) getValue(HashMap.class, "available_operators");
            final List<Map> operatorIDList = (ArrayList) MapUtils.get(availableOperators, ArrayList.class, "operators");
            final List<Map> circleIDList = (ArrayList) MapUtils.get(availableOperators, ArrayList.class, "circles");

            // Each list entry is a map with "id" and "name"; for example
            // [{"id":"A","name":"Alpha"}] yields {"A"="Alpha"}, and a later entry with the same id
            // replaces the earlier name.
            if (operatorIDList != null)
                for (int i = 0; i < operatorIDList.size(); i++)
                    operators.put(operatorIDList.get(i).get("id"), operatorIDList.get(i).get("name"));

            if (circleIDList != null)
                for (int i = 0; i < circleIDList.size(); i++)
                    circles.put(circleIDList.get(i).get("id"), circleIDList.get(i).get("name"));

            // Parse current operator
            final Map currentSet = (HashMap) getValue(HashMap.class, "current_operator");
            currentOperatorID = (String) MapUtils.get(currentSet, String.class, "operator_id");
            currentCircleID = (String) MapUtils.get(currentSet, String.class, "circle_id");
        }

        public Map getOperators() {
            return this.operators;
        }

        public Map getCircles() {
            return this.circles;
        }

        public String getOperatorId() {
            return this.currentOperatorID;
        }

        public String getCircleId() { return currentCircleID; }
    }
}
