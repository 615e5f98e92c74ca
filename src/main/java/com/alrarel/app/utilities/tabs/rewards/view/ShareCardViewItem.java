package com.alrarel.app.utilities.tabs.rewards.view;

import com.alrarel.client.interfaces.CardViewItem;

public class ShareCardViewItem implements CardViewItem {
    /**
     * Returns the view type of the card view item.
     */
    @Override
    public int getItemViewType() {
        // Must stay distinct from the view types of other cards, such as Header's 4.
        return SHARE_CARD;
    }
}
