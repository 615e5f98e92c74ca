/*
 * Describes one promotional card in the rewards list: its display text, two int image values, an
 * action type and an optional callback for its action. It reports PROMO_CARD as its view type and
 * inherits expand state from ExpandableCardViewItem. getVideoPromo is a shortcut that builds a
 * card with the VIDEO action.
 */
package com.alrarel.app.utilities.tabs.rewards.view;

public class PromoCardViewItem extends ExpandableCardViewItem {
    public ActionType actionType;
    public String title;
    public String subTitle;
    public String detailsSubTitle;
    public String actionButtonText;
    public int logo;
    public int screenShot;
    public String extraInfo;

    /**
     * Stays null until setPromoActionCallback is called by whoever owns the card.
     */
    private PromoActionCallback promoActionCallback;

    /**
     * Leaves every field null or zero, so isVideoPromo returns false until actionType is set.
     */
    public PromoCardViewItem() {
    }

    /**
     * The argument order differs from the field order: logo and screenShot come before
     * actionButtonText.
     */
    public PromoCardViewItem(ActionType actionType, String title, String subTitle, String detailsSubTitle, int logo, int screenShot, String actionButtonText, String extraInfo) {
        this.actionType = actionType;
        this.title = title;
        this.subTitle = subTitle;
        this.detailsSubTitle = detailsSubTitle;
        this.logo = logo;
        this.screenShot = screenShot;
        this.actionButtonText = actionButtonText;
        this.extraInfo = extraInfo;
    }

    public PromoActionCallback getPromoActionCallback() {
        return promoActionCallback;
    }

    public void setPromoActionCallback(PromoActionCallback promoActionCallback) {
        this.promoActionCallback = promoActionCallback;
    }

    @Override
    public int getItemViewType() {
        return PROMO_CARD;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDetailsSubTitle() {
        return detailsSubTitle;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public int getLogo() {
        return logo;
    }

    public int getScreenShot() {
        return screenShot;
    }

    /**
     * The comparison starts from the constant, so a null actionType gives false instead of
     * throwing.
     */
    public boolean isVideoPromo() {
        return ActionType.VIDEO.equals(actionType);
    }


    public interface PromoActionCallback {
        void onAction();
    }

    public static PromoCardViewItem getVideoPromo(String title, String subTitle, String detailsSubTitle, int logo, int screenShot, String actionButtonText, String extraInfo) {
        return new PromoCardViewItem(ActionType.VIDEO, title, subTitle, detailsSubTitle, logo, screenShot, actionButtonText, extraInfo);
    }

    /**
     * toString returns the lowercase string given to each constant, so VIDEO prints as video.
     */
    public enum ActionType {
        UNKNOWN("unknown", 0), VIDEO("video", 1), FACEBOOK("facebook", 2);
        private String stringValue;
        private int intValue;

        ActionType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}
