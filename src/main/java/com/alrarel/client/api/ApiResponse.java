/*
 * Turns a JSON reply into an error plus typed model sections. parseResponse first runs
 * parseErrors. Then, for each known top-level key that is present and non-null, it builds the
 * matching model object. A malformed section records an AlrarelJsonError named after the concrete
 * response class, and parsing continues with the remaining sections. Subclasses override
 * parseResponse, call super and then read their own keys. Sections absent from the reply leave
 * their fields null, and the Facebook bonus amount stays NaN.
 */
package com.alrarel.client.api;

import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.MissingRequiredData;
import com.alrarel.client.api.exceptions.Unauthorized;
import com.alrarel.client.api.exceptions.UpdateRequired;
import com.alrarel.client.model.AirtimeGiftData;
import com.alrarel.client.model.AlraRelProfile;
import com.alrarel.client.model.Checksum;
import com.alrarel.client.model.DailyBonusData;
import com.alrarel.client.model.ExperimentData;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.ReferralData;
import com.alrarel.client.model.ReviewPromptData;
import com.alrarel.client.model.RewardSettings;
import com.alrarel.client.model.contacts.AlraRelContactsData;
import com.alrarel.client.model.contacts.MessengerContactsData;
import com.alrarel.client.model.messaging.MessagingCompensationData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {
    /**
     * Each setError call replaces the previous value, so after parsing only the last recorded
     * failure remains.
     */
    private AlraRelError error;
    private Checksum checkSum;
    private MemberBalance balance = null;
    private ExperimentData experimentData = null;
    private ReferralData referralData = null;
    private ReviewPromptData reviewPromptData = null;
    private AlraRelContactsData alraRelContactsData;
    private AirtimeGiftData airtimeGiftData;
    private MessengerContactsData messengerContactsData;
    private DailyBonusData dailyBonusData;
    private MessagingCompensationData messagingCompensationData;
    private RewardSettings alraRelRewardSettings;
    private AlraRelProfile alraRelProfile;
    /**
     * NaN, not null, means no bonus came in the reply, so callers test it with isNaN.
     */
    private Float facebookConnectBonus = Float.NaN;
    private String facebookConnectCurrencyCode;
    private String facebookConnectBonusSource;

    public AlraRelError getError() {
        return this.error;
    }

    public void setError(AlraRelError error) {
        this.error = error;
    }

    /**
     * An error is set only for session or member login errors (Unauthorized), UpdateRequired, and
     * MissingRequiredFields that comes with a fields list. Any other error type leaves the current
     * error unchanged.
     */
    public void parseErrors(JSONObject response) {
        try {
            if(!(response.isNull("error"))) {
                Object responseError = response.get("error");
                AlraRelError error = new AlraRelError(responseError);
                String error_type = error.getErrorType();
                // This if is not chained to the next one, but no type matches both, so at most one
                // branch sets the error.
                if("SessionNotFoundError".equals(error_type) || "MemberNotLoggedInError".equals(error_type)) {
                    this.setError(new Unauthorized());
                }
                if("UpdateRequired".equals(error_type)) {
                    this.setError(new UpdateRequired(responseError));
                } else if("MissingRequiredFields".equals(error_type)) {
                    List<String> fields = new ArrayList<String>();
                    if(!(response.isNull("fields"))) {
                        // The list is read from the top-level "fields" key, not from inside
                        // "error"; for example, "fields":["email","pin"] gives MissingRequiredData
                        // of email and pin.
                        JSONArray arrayFields = response.getJSONArray("fields");
                        for (int i = 0 ; i < arrayFields.length() ; i++) {
                            fields.add(arrayFields.getString(i));
                        }
                        this.setError(new MissingRequiredData(fields));
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON failure here, such as "fields" not being an array, replaces the error with
            // one naming the concrete class, for example "ActivityFeedResponse".
            this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
        }
    }

    public void parseResponse(JSONObject response) {

        // Errors are parsed first, so a section that fails below overwrites the server's error
        // with an AlrarelJsonError.
        this.parseErrors(response);

        // isNull is true for both a missing key and a JSON null, so both skip the section.
        if(!(response.isNull("cksums"))) {
            try {
                this.checkSum = new Checksum(response.getJSONObject("cksums"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("balance"))) {
            try {
                this.balance = new MemberBalance(response.getJSONObject("balance"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("experiment_data"))) {
            try {
                experimentData = new ExperimentData(response.getJSONObject("experiment_data"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        // Both this key and referral_data fill referralData; when both are present, referral_data
        // wins because it is parsed later.
        if (!(response.isNull("new_activation_referrals"))) {
            try {
                this.referralData = new ReferralData(response.getJSONObject("new_activation_referrals"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("referral_data"))) {
            try {
                this.referralData = new ReferralData(response.getJSONObject("referral_data"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("messenger_contacts"))) {
            try {
                // The same messenger_contacts array is parsed into two separate model objects.
                this.alraRelContactsData = new AlraRelContactsData(response.getJSONArray("messenger_contacts"));
                this.messengerContactsData = new MessengerContactsData(response.getJSONArray("messenger_contacts"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("review_prompt_data"))) {
            try {
                this.reviewPromptData = new ReviewPromptData(response.getJSONObject("review_prompt_data"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        if (!(response.isNull("airtime_gift_data"))) {
            try {
                this.airtimeGiftData = new AirtimeGiftData(response.getJSONObject("airtime_gift_data"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }

        // The sections below are named after their checksum keys (checkin_data,
        // messaging_compensations, mrp_settings); the profile and the Facebook connect bonus
        // ({amount, currency_code, source}) have their own keys.
        if (!(response.isNull("checkin_data"))) {
            try {
                this.dailyBonusData = new DailyBonusData(response.getJSONObject("checkin_data"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
        if (!(response.isNull("messaging_compensations"))) {
            try {
                this.messagingCompensationData = new MessagingCompensationData(response.getJSONObject("messaging_compensations"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
        if (!(response.isNull("mrp_settings"))) {
            try {
                this.alraRelRewardSettings = new RewardSettings(response.getJSONObject("mrp_settings"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
        if (!(response.isNull("alrarel_profile"))) {
            try {
                this.alraRelProfile = new AlraRelProfile(response.getJSONObject("alrarel_profile"));
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
        if (!(response.isNull("fb_connect_bonus"))) {
            try {
                JSONObject bonus = response.getJSONObject("fb_connect_bonus");
                // optDouble gives NaN when amount is missing or not numeric; otherwise the value
                // is narrowed to float, so 1.5 becomes 1.5f.
                this.facebookConnectBonus = (float) bonus.optDouble("amount", Double.NaN);
                // The isNull check keeps a missing or null currency_code as Java null instead of
                // letting getString throw for a missing key.
                this.facebookConnectCurrencyCode = bonus.isNull("currency_code") ? null : bonus.getString("currency_code");
                this.facebookConnectBonusSource = bonus.isNull("source") ? null : bonus.getString("source");
            } catch (JSONException e) {
                this.setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
    }

    public MemberBalance getBalance() {
        return this.balance;
    }

    public ExperimentData getExperimentData() {
        return experimentData;
    }

    public ReferralData getReferralData() {
        return referralData;
    }

    public AirtimeGiftData getAirtimeGiftData() { return airtimeGiftData; }

    public ReviewPromptData getReviewPromptData() { return reviewPromptData; }

    /**
     * Returns the contacts built from messenger_contacts, or null when the reply had none.
     */
    public AlraRelContactsData getmCentContactsData() { return alraRelContactsData; }

    public Checksum getCheckSum() {
        return this.checkSum;
    }

    public MessengerContactsData getMessengerContactsData() { return messengerContactsData; }

    public DailyBonusData getDailyBonusData() { return dailyBonusData; }

    public MessagingCompensationData getMessagingCompensationData() { return messagingCompensationData; }

    public RewardSettings getAlraRelRewardSettings() { return alraRelRewardSettings; }

    public AlraRelProfile getAlraRelProfile() { return alraRelProfile; }

    /**
     * NaN when the reply carried no fb_connect_bonus or no numeric amount in it.
     */
    public Float getFacebookConnectBonus() { return facebookConnectBonus; }

    public String getFacebookConnectCurrencyCode() { return facebookConnectCurrencyCode; }

    public String getFacebookConnecBonusSource() { return facebookConnectBonusSource; }
}
