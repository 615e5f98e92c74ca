/*
 * Describes one referred user: their phone number, the amount earned on their account, creation
 * and last-update timestamps, and a placeholder flag, all set at construction. The two flags
 * updatedItem and newItem start false and can later be changed through their setters, as can
 * nothing else.
 */
package com.alrarel.client.api.referearn;

public class RefereeItem {

    public final static String TAG = RefereeItem.class.getSimpleName();

    private String phoneNumber;
    /**
     * ReferEarnResponse passes earned_amount_millis divided by 1000, so 2500 arrives here as 2.5.
     */
    private double amountEarnedOnAccountOf;
    private final long timestampUpdated;
    private final long timestampCreated;
    private final boolean placeHolderReferee;
    private boolean updatedItem;
    private boolean newItem;


    /**
     * The created timestamp comes before the updated one here, matching ReferEarnResponse, which
     * passes timestamp_registered and then last_activity_timestamp.
     */
    public RefereeItem(String phoneNumber, double amountEarnedOnAccountOf, long timestampCreated, long timestampUpdated,
                       boolean isPlaceHolderReferee) {
        this.phoneNumber = phoneNumber;
        this.amountEarnedOnAccountOf = amountEarnedOnAccountOf;
        this.timestampCreated = timestampCreated;
        this.timestampUpdated = timestampUpdated;
        this.placeHolderReferee = isPlaceHolderReferee;
        updatedItem = false;
        newItem = false;
    }

    public double getAmountEarnedOnAccountOf() {
        return amountEarnedOnAccountOf;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isUpdatedItem() {
        return updatedItem;
    }

    public void setUpdatedItem(boolean updatedItem) {
        this.updatedItem = updatedItem;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public long getTimestampCreated() {
        return timestampCreated;
    }

    public long getTimestampUpdated() {
        return timestampUpdated;
    }

    public boolean isPlaceHolderReferee() {
        return placeHolderReferee;
    }

}
