package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys a top-up product for a phone number, paid from the member's balance. The reply carries the
 * new balance and the airtime record of the top-up.
 */
public class TopUpPurchase extends AuthorizedApiRequest {

    /**
     * topUpMethod is null for a number that the last product list did not name; it is sent as
     * JSON null.
     */
    public TopUpPurchase(String productId, String topUpMethod, String phoneNumber) {
        setMethod(RequestMethod.POST);
        setEndpoint("topup_purchase");
        getParams().put("product_id", productId);
        getParams().put("topup_method", topUpMethod);
        getParams().put("mobile_number", phoneNumber);
    }

    /**
     * Any server error fails the purchase, keeping its type.
     */
    @Override
    public ApiResponse getApiResponse() {
        return new TopUpDetailsResponse() {
            @Override
            public void parseErrors(JSONObject response) {
                super.parseErrors(response);
                try {
                    if (getError() == null && !response.isNull("error")) {
                        setError(new AlraRelError(response.get("error")));
                    }
                } catch (JSONException e) {
                    setError(new AlrarelJsonError(getClass().getSimpleName()));
                }
            }
        };
    }
}
