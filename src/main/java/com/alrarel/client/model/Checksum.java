/*
 * Holds one checksum string per data section, read from JSON keys named after those sections, and
 * keeps the source object. The positional constructor sets the same strings but leaves the source
 * object null.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Checksum {

    private String narChecksum;
    private String messagingCompensationChecksum;
    private String checkinChecksum;
    private String experimentChecksum;
    private String airtimeGiftingChecksum;
    private String reviewPromptChecksum;
    private String mrpChecksum;
    private String messengerContactsChecksum;
    private JSONObject entireData;

    /**
     * Parameter order starts with the experiment checksum, unlike the field order. getEntireData
     * returns null for instances built this way.
     */
    public Checksum(String experimentChecksum,
                    String narChecksum,
                    String messagingCompensationChecksum,
                    String checkinChecksum,
                    String airtimeGiftingChecksum,
                    String reviewPromptChecksum,
                    String mrpChecksum,
                    String messengerContactsChecksum) {
        this.narChecksum = narChecksum;
        this.messagingCompensationChecksum = messagingCompensationChecksum;
        this.checkinChecksum = checkinChecksum;
        this.experimentChecksum = experimentChecksum;
        this.airtimeGiftingChecksum = airtimeGiftingChecksum;
        this.reviewPromptChecksum = reviewPromptChecksum;
        this.mrpChecksum = mrpChecksum;
        this.messengerContactsChecksum = messengerContactsChecksum;
    }

    /**
     * The object reference is stored as given before parsing, so getEntireData returns it even if
     * a read below fails.
     */
    public Checksum(JSONObject checksum) {

        entireData = checksum;

        // A JSONException stops reading at the failing key. Checksums read before it stay set, and
        // later ones remain null.
        try {

            // Missing keys and explicit JSON nulls both leave the matching checksum null.
            if(!checksum.isNull("experiment_data")) {
                experimentChecksum = checksum.getString("experiment_data");
            }

            if(!checksum.isNull("checkin_data")) {
                checkinChecksum = checksum.getString("checkin_data");
            }

            if(!checksum.isNull("new_activation_referrals")) {
                narChecksum = checksum.getString("new_activation_referrals");
            }

            if(!checksum.isNull("messaging_compensations")) {
                messagingCompensationChecksum = checksum.getString("messaging_compensations");
            }

            if(!checksum.isNull("airtime_gift_data")) {
                airtimeGiftingChecksum = checksum.getString("airtime_gift_data");
            }

            if(!checksum.isNull("review_prompt_data")) {
                reviewPromptChecksum = checksum.getString("review_prompt_data");
            }

            if(!checksum.isNull("mrp_settings")) {
                mrpChecksum = checksum.getString("mrp_settings");
            }

            if(!checksum.isNull("messenger_contacts")) {
                messengerContactsChecksum = checksum.getString("messenger_contacts");
            }

        } catch (JSONException e) {}
    }

    public String getNarChecksum() {
        return narChecksum;
    }


    public String getMessagingCompensationChecksum() {
        return messagingCompensationChecksum;
    }

    public String getCheckinChecksum() {
        return checkinChecksum;
    }

    public String getExperimentChecksum() {
        return experimentChecksum;
    }

    public String getAirtimeGiftingChecksum() {
        return airtimeGiftingChecksum;
    }

    public String getReviewPromptChecksum() { return reviewPromptChecksum; }

    public String getMrpChecksum() { return mrpChecksum; }

    public String getMessengerContactsChecksum() { return messengerContactsChecksum; }

    public JSONObject getEntireData() { return entireData; }
}
