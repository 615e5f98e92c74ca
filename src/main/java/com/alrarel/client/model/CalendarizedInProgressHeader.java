/*
 * A card-list item that carries a date string and always reports the HEADER view type from
 * CardViewItem.
 */
package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

public class CalendarizedInProgressHeader implements CardViewItem {

    /**
     * The "" default is always overwritten by the constructor, so this holds whatever was passed,
     * null included.
     */
    String specificDate = "";

    public CalendarizedInProgressHeader(String specificDate) {
        this.specificDate = specificDate;
    }

    private static final int CELL_TYPE = HEADER;

    @Override public int getItemViewType() {
        return CELL_TYPE;
    }

    public String getSpecificDate() {
        return specificDate;
    }
}
