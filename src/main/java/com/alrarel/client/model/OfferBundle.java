/*
 * Models a bundle's state from the API bundle object: its id, payout, completion status for each
 * package, payment flag, and its start, end and server times. The JSON constructor reads each
 * field only when its key is present, converts timestamps from seconds to milliseconds and stamps
 * updatedAt with the local clock. Boxed fields stay null when their key is missing, and the start
 * and end getters turn that null into 0. numAppsInBundle is never read from JSON; the caller must
 * set it, as GetOfferBundleResponse does.
 */
package com.alrarel.client.model;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object for a Bundled Offer.
 */

public class OfferBundle {

    private String bundleId;
    /**
     * Float rather than float, so a missing payout stays null instead of reading as 0.
     */
    private Float rewardAmount;
    private boolean isActive;
    private Long timestampStartEpochMillis;
    private Long timestampEndEpochMillis;
    /**
     * Its getter returns the boxed Long, so unlike the start and end getters it can return null.
     */
    private Long currentServerTime;
    /**
     * Stays null when progress or status is missing. An empty set means status was present but no
     * package in it was complete.
     */
    private HashSet<String> packageIdsCompleteThisPeriod;
    private int numAppsInBundle;
    private boolean paymentProcessed;
    private long updatedAt;

    public OfferBundle (JSONObject data) throws JSONException{
        /**
         * When this model object is first constructed, read in the fields from the bundle object we received from the API.
         */
        if (!data.isNull("bundle_id")) {
            bundleId = data.getString("bundle_id");
        }
        if (!data.isNull("progress")) {
            JSONObject progressDict = data.getJSONObject("progress");
            if (!progressDict.isNull("payout")) {
                rewardAmount = (float) progressDict.getDouble("payout");
            }
            if (!progressDict.isNull("status")) {
                JSONObject statusDict = progressDict.getJSONObject("status");
                Iterator<String> keys = statusDict.keys();
                packageIdsCompleteThisPeriod = new HashSet<String>();
                // isActive ends true if any package in status maps to false. For example, {a:true,
                // b:false} gives the set {a} and isActive true, while all true or an empty status
                // gives false.
                isActive = false;
                while (keys.hasNext()) {
                    String packageId = keys.next();
                    // A value that is neither a boolean nor a "true" or "false" string makes
                    // getBoolean throw a JSONException, which leaves the constructor unfinished.
                    boolean packageComplete = statusDict.getBoolean(packageId);
                    if (packageComplete) {
                        packageIdsCompleteThisPeriod.add(packageId);
                    } else {
                        isActive = true;
                    }
                }
            }
            if (!progressDict.isNull("payment_processed")) {
                paymentProcessed = progressDict.getBoolean("payment_processed");
            }
        }
        if (!data.isNull("timestamp_start")) {
            // The server sends seconds, so multiplying by 1000 gives milliseconds; 1700 becomes
            // 1700000.
            timestampStartEpochMillis = data.getLong("timestamp_start") * 1000;
        }
        if (!data.isNull("current_server_time")) {
            currentServerTime = data.getLong("current_server_time") * 1000;
        }
        if (!data.isNull("timestamp_end")) {
            timestampEndEpochMillis = data.getLong("timestamp_end") * 1000;
        }
        // updatedAt records the device clock at parse time, not the server time.
        updatedAt = System.currentTimeMillis();
    }

    public OfferBundle() {}

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public Float getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(Float rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public long getTimestampStartEpochMillis() {
        // A missing start returns 0 rather than null, so callers cannot tell a missing value from
        // epoch zero.
        return timestampStartEpochMillis == null ? 0L : timestampStartEpochMillis;
    }

    public void setTimestampStartEpochMillis(long timestampStartEpochMillis) {
        this.timestampStartEpochMillis = timestampStartEpochMillis;
    }

    public long getTimestampEndEpochMillis() {
        return timestampEndEpochMillis == null ? 0L : timestampEndEpochMillis;
    }

    public void setTimestampEndEpochMillis(long timestampEndEpochMillis) {
        this.timestampEndEpochMillis = timestampEndEpochMillis;
    }

    public Long getCurrentServerTime() {
        return currentServerTime;
    }

    public void setCurrentServerTime(long currentServerTime) {
        this.currentServerTime = currentServerTime;
    }

    public HashSet<String> getPackageIdsCompleteThisPeriod() {
        return packageIdsCompleteThisPeriod;
    }

    public void setPackageIdsCompleteThisPeriod(HashSet<String> packageIdsCompleteThisPeriod) {
        this.packageIdsCompleteThisPeriod = packageIdsCompleteThisPeriod;
    }

    public int getNumAppsInBundle() {
        return numAppsInBundle;
    }

    public void setNumAppsInBundle(int numAppsInBundle) {
        this.numAppsInBundle = numAppsInBundle;
    }

    public boolean isPaymentProcessed() {
        return paymentProcessed;
    }

    public void setPaymentProcessed(boolean paymentProcessed) {
        this.paymentProcessed = paymentProcessed;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
