/*
 * Carries the summed earn potential and its currency code for the top of the Today's Apps list. It
 * reports TODAYS_APPS_HEADER so the adapter can tell it apart from offer cards.
 */
package com.alrarel.app.utilities.tabs.todaysoffers.models;

import com.alrarel.client.interfaces.CardViewItem;

public class Header implements CardViewItem {
    private double earnPotential;
    private String currencyCode;

    public Header(double earnPotential, String currencyCode){
        this.earnPotential = earnPotential;
        this.currencyCode = currencyCode;
    }

    @Override
    public int getItemViewType() {
        return TODAYS_APPS_HEADER;
    }

    public double getEarnPotential() {
        return earnPotential;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
