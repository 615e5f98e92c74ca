/*
 * Maps experiment names to integer variants parsed from a JSON object. Each name whose value
 * cannot be read as an int goes into a separate map together with its error message. Both maps are
 * created lazily by their getters, so code in the class reaches them only through getDataMap and
 * getInvalidExperimentData. toJSON writes back only the valid entries, and getExperimentVariant
 * gives 0 for unknown names.
 */
package com.alrarel.client.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData {

    private HashMap<String, Integer> dataMap;
    private HashMap<String, String> invalidExperimentData;

    public ExperimentData() {
    }

    public ExperimentData(JSONObject experimentData) {
        if (experimentData != null) {
            @SuppressWarnings("unchecked")
            Iterator<String> keys = experimentData.keys();
            while (keys.hasNext()) {
                String experimentName = keys.next();
                try {
                    // A value that cannot be coerced to an int throws and is recorded as invalid,
                    // while the loop carries on with the remaining keys.
                    Integer variant = experimentData.getInt(experimentName);
                    getDataMap().put(experimentName, variant);
                } catch (JSONException e) {
                    getInvalidExperimentData().put(experimentName, e.getMessage());
                }
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject experimentData = new JSONObject();

        Iterator<Map.Entry<String, Integer>> it = getDataMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> pair = it.next();
            try {
                // A failed put is skipped, so one bad entry does not drop the rest.
                experimentData.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
            }
        }

        return experimentData;
    }

    public HashMap<String, String> getInvalidExperimentData() {
        if (invalidExperimentData == null) {
            invalidExperimentData = new HashMap<String, String>();
        }
        return invalidExperimentData;
    }

    private HashMap<String, Integer> getDataMap() {
        if (dataMap == null) {
            dataMap = new HashMap<String, Integer>();
        }
        return dataMap;
    }

    public Integer getExperimentVariant(String experimentName) {
        // Gives 0 when the name is absent. A name stored through setExperimentVariant with a null
        // variant returns null.
        Integer variant = 0;

        if (getDataMap().containsKey(experimentName)) {
            variant = getDataMap().get(experimentName);
        }

        return variant;
    }

    public void setExperimentVariant(String experimentName, Integer variant) {
        getDataMap().put(experimentName, variant);
    }

    /**
     * Checks only the valid map, so data whose entries all failed to parse still reports empty.
     */
    public Boolean isEmpty() {
        return getDataMap().isEmpty();
    }

}
