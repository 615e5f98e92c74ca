/*
 * Defines ten integer view-type codes, 0 through 9, for kinds of cards and headers in a list; each
 * implementing item reports its code through getItemViewType.
 */
package com.alrarel.client.interfaces;

public interface CardViewItem {
    public static final int OFFER_CARD = 0;
    public static final int CHECKIN_LOCKED_CARD = 1;
    public static final int HEADER = 2;
    public static final int GRID_APP_REMINDER = 3;
    public static final int TODAYS_APPS_HEADER = 4;
    public static final int REWARDS_HEADER = 5;
    public static final int IN_PROGRESS_OFFER_ACTION_CARD = 6;
    public static final int PROMO_CARD = 7;
    public static final int NO_OFFERS_CARD = 8;
    public static final int SHARE_CARD = 9;

    int getItemViewType();
}
