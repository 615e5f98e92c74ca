package com.alrarel.client.api.member;

import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.ExpiredConfirmationCode;
import com.alrarel.client.api.exceptions.FacebookConnectionError;
import com.alrarel.client.api.exceptions.FacebookIdInUse;
import com.alrarel.client.api.exceptions.FbAccountIneligible;
import com.alrarel.client.api.exceptions.InvalidConfirmationCode;
import com.alrarel.client.api.exceptions.InvalidConfirmationToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a response to a registration confirmation: the new member's session and
 * member record, as for a login, plus the first-time bonus.
 */
public class RegisterConfirmationResponse extends LoginResponse {
    private float firstTimeBonus;
    private String firstTimeBonusCurrencyCode;

    /**
     * Confirmation-code, token and Facebook errors get their own classes; any other server error
     * is reported with its type.
     */
    @Override
    public void parseErrors(JSONObject response) {
        try {
            if (!response.isNull("error")) {
                Object responseError = response.get("error");
                String errorType = new AlraRelError(responseError).getErrorType();
                if (errorType.equals("InvalidConfirmationCode")) {
                    setError(new InvalidConfirmationCode(responseError));
                } else if (errorType.equals("ExpiredConfirmationCode")) {
                    setError(new ExpiredConfirmationCode(responseError));
                } else if (errorType.equals("InvalidConfirmationToken")) {
                    setError(new InvalidConfirmationToken(responseError));
                } else if (errorType.equals("FacebookIdInUse")) {
                    setError(new FacebookIdInUse(responseError));
                } else if (errorType.equals("FbAccountIneligible")) {
                    setError(new FbAccountIneligible(responseError));
                } else if (errorType.equals("FacebookConnectionError")) {
                    setError(new FacebookConnectionError(responseError));
                } else {
                    super.parseErrors(response);
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    /**
     * session and member are required, as for a login; first_time_bonus (a number) and
     * first_time_bonus_currency_code are optional.
     */
    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
        try {
            if (this.getError() == null) {
                if (!response.isNull("first_time_bonus")) {
                    firstTimeBonus = (float) response.getDouble("first_time_bonus");
                }
                if (!response.isNull("first_time_bonus_currency_code")) {
                    firstTimeBonusCurrencyCode = response.getString("first_time_bonus_currency_code");
                }
            }
        } catch (JSONException e) {
            this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public float getFirstTimeBonus() {
        return firstTimeBonus;
    }

    public String getFirstTimeBonusCurrencyCode() {
        return firstTimeBonusCurrencyCode;
    }
}
