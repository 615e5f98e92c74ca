/*
 * Holds one calendar offer, with its unlock and end times shifted from the server clock onto the
 * client clock at construction. The static comparator orders offers in this sequence: completed
 * ones first, then anytime offers, then CPO offers by weight, then by earliest unlock time.
 * Anytime offers report an unlock time derived from the current clock rather than the stored
 * value.
 */
package com.alrarel.client.model;

import java.util.Comparator;
import java.util.HashMap;

public class CalendarizedOfferDatum {
    private String campaignId;
    private String offerId;
    private Double compensationAmount;
    private Boolean complete;
    private String title;
    private String logo;
    private long clientEpochUTCUnlockTimestamp;
    private long clientUTCEpochTimestampEnd;
    private boolean completeAnyTime;
    private int percentageComplete;
    private String cpoDirective;
    private String packageId;
    private double dataUsageCapPerDay;
    private double dataUsageAtLoadTime;
    private String timerTextOverride;
    /**
     * Defaults to false, unlike the other Boolean fields, which start null when the no-arg
     * constructor is used.
     */
    private Boolean isUninstallItem = false;
    
    /**
     * Leaves both timestamps at 0, compensationAmount and complete null, and completeAnyTime
     * false.
     */
    public CalendarizedOfferDatum() {
    }

    public CalendarizedOfferDatum(String campaignId, String offerId, Long serverEpochUTCUnlockTimestamp,
                                  Double compensationAmount, Boolean complete, long currentServerTime,
                                  long updatedAt, int percentageComplete, double dataUsageCapPerDay,
                                  String timerTextOverride, long serverTimestampEnd, boolean completeAnyTime,
                                  String cpoDirective, String title, String logoURL, String package_id) {
        this.campaignId = campaignId;
        this.offerId = offerId;

        // Server timestamps are shifted back by the time elapsed between the update and the current server time
        long offsetFromServerTime = (currentServerTime - updatedAt);

        // The unlock value is unboxed, so it must not be null. Worked example: currentServerTime
        // 10000 and updatedAt 9000 give an offset of 1000, so a server unlock of 15000 is stored
        // as 14000.
        this.clientEpochUTCUnlockTimestamp = serverEpochUTCUnlockTimestamp - offsetFromServerTime;

        this.compensationAmount = compensationAmount;
        this.complete = complete;
        this.percentageComplete = percentageComplete;
        this.dataUsageCapPerDay = dataUsageCapPerDay;
        this.timerTextOverride = timerTextOverride;
        // The same offset shifts the end time, so an end of 20000 in the example above becomes
        // 19000.
        this.clientUTCEpochTimestampEnd = serverTimestampEnd - offsetFromServerTime;
        this.completeAnyTime = completeAnyTime;
        this.cpoDirective = cpoDirective;
        this.title = title;
        this.logo = logoURL;
        this.packageId = package_id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Computed on every call when completeAnyTime is true, so repeated calls return different
     * values and the stored timestamp is ignored until the flag is cleared.
     */
    public long getClientEpochUTCUnlockTimestamp() {
        // Offers that can be completed any time report an unlock time one second in the past.

        return (canCompleteAnyTime()) ? (System.currentTimeMillis() - 1000) : clientEpochUTCUnlockTimestamp;
    }

    public void setClientEpochUTCUnlockTimestamp(long clientEpochUTCUnlockTimestamp) {
        this.clientEpochUTCUnlockTimestamp = clientEpochUTCUnlockTimestamp;
    }

    public double getCompensationAmount() {
        return compensationAmount;
    }

    public void setCompensationAmount(Double compensationAmount) {
        this.compensationAmount = compensationAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoUrl() {
        return logo;
    }

    public String getCpoDirective() {
        return cpoDirective;
    }

    public void setCpoDirective(String cpoDirective) {
        this.cpoDirective = cpoDirective;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String package_id) {
        this.packageId = package_id;
    }

    /**
     * May return null. The comparator treats null the same as false.
     */
    public Boolean isComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public boolean canCompleteAnyTime() {
        return completeAnyTime;
    }

    public void setCanCompleteAnyTime(boolean canCompleteAnyTime) {
        this.completeAnyTime = canCompleteAnyTime;
    }

    public int getPercentageComplete() {
        return percentageComplete;
    }

    public void setPercentageComplete(int percentageComplete) {
        this.percentageComplete = percentageComplete;
    }

    public double getDataUsageCapPerDay() {
        return dataUsageCapPerDay;
    }

    public void setDataUsageCapPerDay(double dataUsageCapPerDay) {
        this.dataUsageCapPerDay = dataUsageCapPerDay;
    }

    public String getTimerTextOverride() {
        return timerTextOverride;
    }

    public void setTimerTextOverride(String timerTextOverride) {
        this.timerTextOverride = timerTextOverride;
    }

    public long getClientEpochUTCTimestampEnd() {
        return clientUTCEpochTimestampEnd;
    }

    public void setClientUTCEpochTimestampEnd(long clientUTCEpochTimestampEnd) {
        this.clientUTCEpochTimestampEnd = clientUTCEpochTimestampEnd;
    }

    public void setDataUsageAtLoadTime(double dataUsageAtLoadTime) {
        this.dataUsageAtLoadTime = dataUsageAtLoadTime;
    }

    public double getDataUsageAtLoadTime() {
        return dataUsageAtLoadTime;
    }

    public Boolean isUninstallItem() {
        return isUninstallItem;
    }

    public void setUninstallItem(Boolean uninstallItem) {
        isUninstallItem = uninstallItem;
    }

    /**
     * The weights map goes from offer id to an integer weight. A lower weight sorts earlier, and
     * ids missing from the map weigh 0.
     */
    public static Comparator<CalendarizedOfferDatum> getComparator(final HashMap<String, Integer> weights) {

        return new Comparator<CalendarizedOfferDatum>() {
            @Override
            public int compare(CalendarizedOfferDatum one, CalendarizedOfferDatum two) {

                // Boolean.TRUE.equals turns a null completion flag into false rather than
                // throwing.
                boolean o1Complete = Boolean.TRUE.equals(one.isComplete());
                boolean o2Complete = Boolean.TRUE.equals(two.isComplete());

                // Completed offers get listed first
                if (o1Complete && !o2Complete) return -1;
                if (!o1Complete && o2Complete) return 1;

                boolean o1CompleteAnytime = one.canCompleteAnyTime();
                boolean o2CompleteAnyTime = two.canCompleteAnyTime();

                // Anytime offers get listed first
                if (o1CompleteAnytime && !o2CompleteAnyTime) return -1;
                if (o2CompleteAnyTime && !o1CompleteAnytime) return 1;

                // If both offers are CPO, then sort them by the given weights
                if(one.getOfferId().startsWith("cpo") && two.getOfferId().startsWith("cpo")) {

                    // Worked example: with weights {cpo_a: 2}, comparing cpo_a with cpo_b gives 2
                    // against 0, so cpo_b sorts first. Equal weights fall through to the checks
                    // below.
                    int o1Sort = 0;
                    int o2Sort = 0;

                    if(weights.containsKey(one.getOfferId())) {
                        o1Sort = weights.get(one.getOfferId());
                    }

                    if(weights.containsKey(two.getOfferId())) {
                        o2Sort = weights.get(two.getOfferId());
                    }

                    if(o1Sort > o2Sort) return 1;
                    if(o2Sort > o1Sort) return -1;
                }

                // Both anytime offers report the same unlock time, so they are equal here.
                if (o1CompleteAnytime && o2CompleteAnyTime) return 0;

                // Reaching this point means neither offer is anytime, since both-anytime returned
                // 0 and one-anytime returned earlier. Both values are therefore the stored client
                // unlock times; for example, 14000 against 20000 returns -1.
                long one_timestamp = one.getClientEpochUTCUnlockTimestamp();
                long two_timestamp = two.getClientEpochUTCUnlockTimestamp();

                // Earliest unlock time gets listed first.
                return one_timestamp > two_timestamp ? 1 : (one_timestamp == two_timestamp ? 0 : -1);
            }
        };
    }
}
