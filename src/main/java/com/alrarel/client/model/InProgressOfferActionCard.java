/*
 * Wraps one calendarized offer datum as a card item, and getItemViewType from CardViewItem reports
 * it as IN_PROGRESS_OFFER_ACTION_CARD.
 */
package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

public class InProgressOfferActionCard implements CardViewItem {
    private CalendarizedOfferDatum calendarizedOfferDatum;

    public InProgressOfferActionCard(CalendarizedOfferDatum calendarizedOfferData) {
        this.calendarizedOfferDatum = calendarizedOfferData;
    }

    public CalendarizedOfferDatum getCalendarizedOfferDatum() {
        return calendarizedOfferDatum;
    }

    @Override
    public int getItemViewType() {
        return IN_PROGRESS_OFFER_ACTION_CARD;
    }

}
