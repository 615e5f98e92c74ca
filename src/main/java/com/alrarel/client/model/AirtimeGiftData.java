/*
 * Reads an ordered list of numeric denominations and an optional experiment name from JSON.
 * Setters can replace either value afterwards.
 */
package com.alrarel.client.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirtimeGiftData {
    /**
     * Empty, not null, when the JSON has no denominations. The setter can replace it with any list
     * the caller passes.
     */
    private List<Double> denominations = new ArrayList<Double>();

    // Optional
    private String experimentName;

    /**
     * JSONException is not caught here. A non-numeric denomination or a non-string experiment name
     * therefore aborts construction.
     */
    public AirtimeGiftData(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("denominations")) {
            JSONArray denominations = jsonObject.getJSONArray("denominations");
            // Values are appended in array order as doubles, so an integer such as 5 is stored as
            // 5.0.
            for (int i = 0; i < denominations.length(); i++) {
                this.denominations.add(denominations.getDouble(i));
            }
        }

        if (!jsonObject.isNull("experiment_name")) {
            experimentName = jsonObject.getString("experiment_name");
        }
    }

    public List<Double> getDenominations() {
        return denominations;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public void setDenominations(List<Double> denominations) {
        this.denominations = denominations;
    }
}
