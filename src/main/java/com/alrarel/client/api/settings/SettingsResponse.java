/*
 * Parses the settings reply into account settings and a member balance, and turns any server error
 * into a plain AlraRelError. Both methods let the base class run first and act only when it set no
 * error. A JSONException becomes a JSON error named after this class.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.AccountSettings;
import com.alrarel.client.model.MemberBalance;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse extends ApiResponse {

    /**
     * Each stays null when its key is missing or JSON null.
     */
    AccountSettings accountSettings;
    MemberBalance memberBalance;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (getError() == null) {
                if (!response.isNull("profile")) {
                    accountSettings = new AccountSettings(response.getJSONObject("profile"));
                }
                // "member_balance" takes precedence. "balance" is read only when the first key is
                // absent or null, so a reply with both uses member_balance.
                if (!response.isNull("member_balance")) {
                    memberBalance = new MemberBalance(response.getJSONObject("member_balance"));
                } else if (!response.isNull("balance")) {
                    memberBalance = new MemberBalance(response.getJSONObject("balance"));
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);

            if (getError() == null && !response.isNull("error")) {
                Object responseError = response.get("error");

                setError(new AlraRelError(responseError));

            }

        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    public MemberBalance getMemberBalance() {
        return memberBalance;
    }
}
