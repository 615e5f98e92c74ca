/*
 * Marks the rewards list's no-offers card by reporting only the NO_OFFERS_CARD view type.
 */
package com.alrarel.app.utilities.tabs.rewards.models;

import com.alrarel.client.interfaces.CardViewItem;

public class NoOffers implements CardViewItem {
    @Override
    public int getItemViewType() {
        return NO_OFFERS_CARD;
    }
}
