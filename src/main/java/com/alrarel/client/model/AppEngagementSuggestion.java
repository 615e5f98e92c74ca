/*
 * Holds one app engagement suggestion, filled either from a server JSON object or through setters,
 * and turns it into an Android Bundle for notifications. The JSON constructor fills only the
 * campaign, offer, time window, text, type and compensation fields. The member, package, logo,
 * title, status and primary-offer fields stay null until their setters are called. The type checks
 * compare the stored suggestionType against two lowercase strings. getNotificationParams reads the
 * current values through the getters, so setters must run before it for their values to appear.
 */
package com.alrarel.client.model;

import android.os.Bundle;

import com.google.common.base.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEngagementSuggestion {

    private String memberId;

    private String campaignId;

    private String offerId;

    private Integer timestampStart;

    private Integer timestampEnd;

    private Double compensationAmount;

    private String compensationCurrencyCode;

    // For display in user notifications
    private String suggestionText;

    // For identifying which app the suggestion refers to
    private String androidPackageId;

    // Either GRID_SUGGESTION or PUSH_SUGGESTION
    private String suggestionType;

    private String logoUrl;

    private String title;

    private String status;

    private String primaryOfferId;

    /**
     * Matched exactly, case included, by isGridSuggestion and isPushSuggestion, so a type of
     * "Grid_Suggestion" matches neither.
     */
    private String GRID_SUGGESTION = "grid_suggestion";
    private String PUSH_SUGGESTION = "push_suggestion";

    public AppEngagementSuggestion(){

    }

    /**
     * Each key is copied only when isNull reports it present and not JSON null, so a missing key
     * and an explicit null both leave the field null instead of throwing. A value that is present
     * but cannot be converted, such as "start": "abc", makes getInt throw JSONException, and the
     * caller then gets no object at all.
     */
    public AppEngagementSuggestion(JSONObject appEngagementSuggestionItem) throws JSONException{
        // Extract fields from JSONObject
        if(!appEngagementSuggestionItem.isNull("campaign_id")){
            this.campaignId = appEngagementSuggestionItem.getString("campaign_id");
        }
        if(!appEngagementSuggestionItem.isNull("offer_id")){
            this.offerId = appEngagementSuggestionItem.getString("offer_id");
        }
        if(!appEngagementSuggestionItem.isNull("start")){
            this.timestampStart = appEngagementSuggestionItem.getInt("start");
        }
        if(!appEngagementSuggestionItem.isNull("end")){
            this.timestampEnd = appEngagementSuggestionItem.getInt("end");
        }
        if(!appEngagementSuggestionItem.isNull("suggestion_text")){
            this.suggestionText = appEngagementSuggestionItem.getString("suggestion_text");
        }
        if(!appEngagementSuggestionItem.isNull("suggestion_type")){
            this.suggestionType = appEngagementSuggestionItem.getString("suggestion_type");
        }
        if(!appEngagementSuggestionItem.isNull("compensation_amount")){
            this.compensationAmount = appEngagementSuggestionItem.getDouble("compensation_amount");
        }
        if(!appEngagementSuggestionItem.isNull("compensation_currency")){
            this.compensationCurrencyCode = appEngagementSuggestionItem.getString("compensation_currency");
        }

    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public Integer getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(Integer timestampStart) {
        this.timestampStart = timestampStart;
    }

    public Integer getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(Integer timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    public Double getCompensationAmount() {
        return compensationAmount;
    }

    public void setCompensationAmount(Double compensationAmount) {
        this.compensationAmount = compensationAmount;
    }

    public String getCompensationCurrencyCode() {
        return compensationCurrencyCode;
    }

    public void setCompensationCurrencyCode(String compensationCurrencyCode) {
        this.compensationCurrencyCode = compensationCurrencyCode;
    }

    public String getSuggestionText() {
        return suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    public String getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(String suggestionType) {
        this.suggestionType = suggestionType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAndroidPackageId() {
        return androidPackageId;
    }

    public void setAndroidPackageId(String androidPackageId) {
        this.androidPackageId = androidPackageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrimaryOfferId() {
        return primaryOfferId;
    }

    public void setPrimaryOfferId(String primaryOfferId) {
        this.primaryOfferId = primaryOfferId;
    }

    /**
     * Returns false for a null or empty type before comparing, so an object built from JSON
     * without "suggestion_type" is neither grid nor push. Otherwise the result is a case-sensitive
     * equals against "grid_suggestion".
     */
    public Boolean isGridSuggestion(){
        if(Strings.isNullOrEmpty(this.suggestionType)){
            return false;
        }
        return suggestionType.equals(GRID_SUGGESTION);
    }

    /**
     * Same rule as isGridSuggestion, checked against "push_suggestion". Both checks can be false,
     * but since the two strings differ they are never both true.
     */
    public Boolean isPushSuggestion(){
        if(Strings.isNullOrEmpty(this.suggestionType)){
            return false;
        }
        return suggestionType.equals(PUSH_SUGGESTION);
    }

    /**
     * Builds the notification extras from the getters at call time. memberId and the other plain
     * strings are stored as they are, so an unset one gives a null entry. The start time, amount
     * and currency go through String.valueOf, which turns null into the text "null": an amount of
     * 2.5 becomes "2.5" and a missing one becomes "null". timestampEnd, suggestionType, logoUrl,
     * title and status are not put in the Bundle.
     */
    public Bundle getNotificationParams() {
        Bundle extras = new Bundle();

        extras.putString("member_id", getMemberId());
        extras.putString("campaign_id", getCampaignId());
        extras.putString("offer_id", getOfferId());
        extras.putString("timestamp_start", String.valueOf(getTimestampStart()));
        extras.putString("compensation_amount", String.valueOf(getCompensationAmount()));
        extras.putString("compensation_currency_code", String.valueOf(getCompensationCurrencyCode()));
        extras.putString("suggestion_text", getSuggestionText());
        extras.putString("android_package_id", getAndroidPackageId());
        extras.putString("primary_offer_id", getPrimaryOfferId());
        return extras;
    }
}
