/*
 * Marks the rewards list header row by reporting only the REWARDS_HEADER view type.
 */
package com.alrarel.app.utilities.tabs.rewards.models;

import com.alrarel.client.interfaces.CardViewItem;

public class Header implements CardViewItem {
    @Override
    public int getItemViewType() {
        return REWARDS_HEADER;
    }
}
