package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

/**
 * Class that represents the empty grid item we show when there are no new campaigns.
 */

public class NoNewAppsGridItem implements CardViewItem {

    /**
     * View type 7 is kept apart from InProgressGridCardViewItem, which returns 6.
     */
    @Override
    public int getItemViewType() {
        return 7;
    }

}
