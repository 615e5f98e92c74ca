/*
 * Wraps an AppEngagementSuggestion as a grid card item, reporting its view type through
 * CardViewItem and forwarding most getters to the wrapped suggestion. Because nothing is copied,
 * later changes made through the suggestion's setters show up here.
 */
package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

public class GridAppReminder implements CardViewItem{

    private AppEngagementSuggestion appEngagementSuggestion;

    /**
     * The only state kept here rather than in the suggestion; it starts as the empty string, not
     * null, until setReminderText is called.
     */
    String reminderText = "";

    public GridAppReminder(AppEngagementSuggestion appEngagementSuggestion){
        this.appEngagementSuggestion = appEngagementSuggestion;
    }

    @Override
    public int getItemViewType() {
        return GRID_APP_REMINDER;
    }

    public String getSuggestionText() {
        return appEngagementSuggestion.getSuggestionText();
    }

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
    }

    public String getLogoUrl() {
        return appEngagementSuggestion.getLogoUrl();
    }

    public String getOfferId() {
        return appEngagementSuggestion.getOfferId();
    }

    public String getCampaignId() {
        return appEngagementSuggestion.getCampaignId();
    }

    public String getAndroidPackageId() {
        return appEngagementSuggestion.getAndroidPackageId();
    }

    public AppEngagementSuggestion getAppEngagementSuggestion() {
        return this.appEngagementSuggestion;
    }

    /**
     * Unboxes the suggestion's Double, so if the amount was never set (for example JSON without
     * "compensation_amount"), this throws NullPointerException.
     */
    public double getCompensation(){
        return appEngagementSuggestion.getCompensationAmount();
    }

    public String getCompensationCurrencyCode(){
        return appEngagementSuggestion.getCompensationCurrencyCode();
    }

    public String getTitle(){
        return appEngagementSuggestion.getTitle();
    }

    public Integer getTimestampEnd(){
        return appEngagementSuggestion.getTimestampEnd();
    }

    public String getPrimaryOfferId() {
        return appEngagementSuggestion.getPrimaryOfferId();
    }

}
