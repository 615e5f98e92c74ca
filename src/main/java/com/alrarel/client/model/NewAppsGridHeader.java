/*
 * A card item that carries a header text, set after construction, and reports view type 3 to the
 * card list.
 */
package com.alrarel.client.model;

import com.alrarel.client.interfaces.CardViewItem;

public class NewAppsGridHeader implements CardViewItem
{
    String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    public String getText() {
        return text;
    }
}
