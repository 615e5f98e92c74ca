package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.TopUpDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response that carries one top-up's airtime record under "airtime_record".
 */
public class TopUpDetailsResponse extends ApiResponse {
    protected TopUpDetail topupDetail;

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        try {
            if (!response.isNull("airtime_record")) {
                topupDetail = new TopUpDetail(response.getJSONObject("airtime_record"));
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    public TopUpDetail getTopupDetail() {
        return topupDetail;
    }
}
