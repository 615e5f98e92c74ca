/*
 * Reads a validity unit and duration pair from a restrictions JSON object; both stay null unless
 * both keys are present and readable.
 */
package com.alrarel.client.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SKURestrictions {
    private static final String TAG = "SKURestrictions";

    public static final Integer INVALID_DURATION = -1;

    private String validityUnit;
    private Integer validityDuration;

    public SKURestrictions(JSONObject restrictionsRaw){

        // validate arguments
        if (restrictionsRaw == null) {
            // A null argument is rejected with an exception, unlike missing keys, which just leave
            // the fields null.
            throw new NullPointerException("restrictions map is required");
        }
        // If either key is missing or JSON null, neither field is set, so callers see null for
        // both.
        if (restrictionsRaw.isNull("validity_unit") ||
                restrictionsRaw.isNull("validity_duration")) {
            return;
        }

        // attempt to parse restrictions
        try {
            // The unit is read before the duration, so a duration that can't be read as an int
            // leaves the unit set and the duration null. The error is logged, not thrown.
            this.validityUnit = restrictionsRaw.getString("validity_unit");
            this.validityDuration = restrictionsRaw.getInt("validity_duration");
        } catch(JSONException e) {
            Log.e(TAG, "Invalid JSON for TopUpSKU restrictions", e);
        }
    }

    public String getValidityUnit(){
        return this.validityUnit;
    }

    public Integer getValidityDuration(){
        return this.validityDuration;
    }
}
