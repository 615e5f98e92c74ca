/*
 * Parses a data usage offer from JSON into its id, unit size, per-unit compensation, maximum usage
 * and one DataUsageAPK for each key of the completed_apks object. Top-level fields are optional
 * and keep their defaults when null or absent. Each completed entry, however, must carry all three
 * of its attributes. The no-argument constructor leaves the APK list null, while the parsing
 * constructor always creates it.
 */
package com.alrarel.client.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageOffer {

    private String offerId;
    private long dataUsageUnit;
    private long maxDataUsage;
    private double dataUsageUnitCompensation;
    private List<DataUsageAPK> dataUsageAPKs;

    public DataUsageOffer(JSONObject dataUsageOfferResponse) throws JSONException {
        // Created before any parsing, so getDataUsageAPKs returns an empty list rather than null
        // when completed_apks is missing.
        dataUsageAPKs = new ArrayList<DataUsageAPK>();
        if (!dataUsageOfferResponse.isNull("offer_id")) {
            offerId = dataUsageOfferResponse.getString("offer_id");
        }

        if (!dataUsageOfferResponse.isNull("data_usage_unit")) {
            dataUsageUnit = dataUsageOfferResponse.getLong("data_usage_unit");
        }

        if (!dataUsageOfferResponse.isNull("data_usage_unit_compensation")) {
            dataUsageUnitCompensation = dataUsageOfferResponse.getDouble("data_usage_unit_compensation");
        }

        if (!dataUsageOfferResponse.isNull("max_data_usage")) {
            maxDataUsage = dataUsageOfferResponse.getLong("max_data_usage");
        }

        if (!dataUsageOfferResponse.isNull("completed_apks")) {
            JSONObject completedAPKs = dataUsageOfferResponse.getJSONObject("completed_apks");

            @SuppressWarnings("unchecked")
            Iterator<String> iter = completedAPKs.keys();
            while (iter.hasNext()) {
                DataUsageAPK dataUsageAPK = new DataUsageAPK();

                // Each key of completed_apks is taken as the package id, and its value must itself
                // be a JSON object.
                String packageId = iter.next();
                JSONObject dataUsageAPKAttributes = completedAPKs.getJSONObject(packageId);

                // getString and getLong throw JSONException when goal, compensated_data_usage or
                // last_reported_usage is missing. That aborts the whole constructor instead of
                // skipping the one entry.
                String goal = dataUsageAPKAttributes.getString("goal");
                long compensatedDataUsage = dataUsageAPKAttributes.getLong("compensated_data_usage");
                long lastReportedUsage = dataUsageAPKAttributes.getLong("last_reported_usage");

                dataUsageAPK.setPackageId(packageId);
                dataUsageAPK.setGoal(goal);
                dataUsageAPK.setCompensatedDataUsage(compensatedDataUsage);
                dataUsageAPK.setLastReportedUsage(lastReportedUsage);
                dataUsageAPKs.add(dataUsageAPK);
            }
        }
    }

    /**
     * Every field stays at its default here, including a null APK list.
     */
    public DataUsageOffer(){
    }

    public String getOfferId() {
        return offerId;
    }

    public long getDataUsageUnit() {
        return dataUsageUnit;
    }

    public long getMaxDataUsage() {
        return maxDataUsage;
    }

    public double getDataUsageUnitCompensation() {
        return dataUsageUnitCompensation;
    }

    public List<DataUsageAPK> getDataUsageAPKs() {
        // Returns the field itself rather than a copy, so a caller that adds or removes entries
        // changes this offer.
        return dataUsageAPKs;
    }
}
