package com.alrarel.client.api.referearn;

import com.google.common.collect.Lists;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information regarding referral code, and the referee users.
 */
public class ReferEarnResponse extends ApiResponse {

    private ReferEarnItem referEarnItem;

    /**
     * Every key read here is required, and any missing one sets a AlrarelJsonError. referEarnItem is
     * built before the referee array is read. If that array fails, the item is still returned but
     * its referees stay null.
     */
    @Override
    public void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        List<RefereeItem> refereeItemList;
        if (getError() == null) {
            try {
                String refCode = jsonObject.getString("referral_code");
                int referralsRemaining = jsonObject.getInt("remaining_referrals");
                int referralRefill = jsonObject.getInt("referral_refill");
                int percentageCut = jsonObject.getInt("percentage_cut");
                referEarnItem = new ReferEarnItem(refCode, referralsRemaining, referralRefill, percentageCut);
                JSONArray refereesJSON = jsonObject.getJSONArray("individual_referrals_data");
                refereeItemList = Lists.newArrayList();
                for (int i = 0; i < refereesJSON.length(); i++) {
                    JSONObject refereeObject = refereesJSON.getJSONObject(i);
                    // The earned amount arrives in thousandths, so 2500 becomes 2.5. Referees read
                    // from the server are never placeholders.
                    refereeItemList.add(new RefereeItem(refereeObject.getString("referred_phone_number"),
                            refereeObject.getDouble("earned_amount_millis")/1000,
                            refereeObject.getLong("timestamp_registered"), refereeObject.getLong("last_activity_timestamp"), false));
                }
                referEarnItem.setReferees(refereeItemList);
            } catch (JSONException e) {
                setError(new AlrarelJsonError(getClass().getSimpleName()));
            }
        }
    }

    public ReferEarnItem getRefereesFromResponse() {
        return referEarnItem;
    }
}
