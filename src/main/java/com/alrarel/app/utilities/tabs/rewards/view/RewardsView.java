package com.alrarel.app.utilities.tabs.rewards.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.DirectivesView;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.Offer;
import com.squareup.picasso.Picasso;

/**
 * The view holders of the rewards list. App and promo cards expand to show a details area and
 * collapse back to their summary.
 */
public class RewardsView {

    public static class RewardsViewHolder extends RecyclerView.ViewHolder {
        public RewardsViewHolder(View itemView) {
            super(itemView);
        }

        static TextView text(View root, int id) {
            return (TextView) root.findViewById(id);
        }

        static void setText(TextView view, CharSequence text) {
            if (view != null) {
                view.setText(text);
            }
        }
    }

    public static class BlankViewHolder extends RewardsViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RewardsViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NoRewardsViewHolder extends RewardsViewHolder {
        public NoRewardsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A card with a details area. The bound item is told of expand changes when it is an
     * ExpandableCardViewItem, so the state survives recycling.
     */
    public static class ExpandableRewardsViewHolder extends RewardsViewHolder implements ExpandableCardViewItem.ExpandCallback {
        protected final View details;
        private boolean expanded;
        private CardViewItem item;

        public ExpandableRewardsViewHolder(View itemView, int detailsId) {
            super(itemView);
            details = itemView.findViewById(detailsId);
        }

        public void setExpandCallback(CardViewItem item) {
            this.item = item;
            if (item instanceof ExpandableCardViewItem) {
                ExpandableCardViewItem expandable = (ExpandableCardViewItem) item;
                expandable.setExpandCallback(this);
                expanded = expandable.isExpanded();
            }
        }

        @Override
        public void onExpandStateChange(boolean expanded) {
            if (item instanceof ExpandableCardViewItem) {
                ((ExpandableCardViewItem) item).setExpanded(expanded);
            }
        }

        public void fireExpandedCallback(boolean expanded) {
            if (item instanceof ExpandableCardViewItem && ((ExpandableCardViewItem) item).getExpandCallback() != null) {
                ((ExpandableCardViewItem) item).getExpandCallback().onExpandStateChange(expanded);
            }
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Shows the details area. A repopulating call (a rebind) only restores what was shown.
         */
        public void expand(boolean isRepopulating) {
            expanded = true;
            if (details != null) {
                details.setVisibility(View.VISIBLE);
            }
        }

        public void collapse() {
            expanded = false;
            if (details != null) {
                details.setVisibility(View.GONE);
            }
        }

        public void setCardClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * An offer card: title, tag line, amount and logo; expanded, the offer's steps and a start
     * button, or a notice when the offer could not be loaded.
     */
    public static class AppViewHolder extends ExpandableRewardsViewHolder {
        private final TextView title;
        private final TextView subTitle;
        private final TextView detailsSubTitle;
        private final TextView compensation;
        private final ImageView logo;
        private final DirectivesView directivesView;
        private final Button startButton;
        private final TextView invalidOfferText;

        public AppViewHolder(View itemView) {
            super(itemView, R.id.rewards_details);
            title = text(itemView, R.id.rewards_title);
            subTitle = text(itemView, R.id.rewards_subtitle);
            detailsSubTitle = text(itemView, R.id.rewards_details_subtitle);
            compensation = text(itemView, R.id.rewards_compensation);
            logo = (ImageView) itemView.findViewById(R.id.rewards_logo);
            directivesView = (DirectivesView) itemView.findViewById(R.id.directives);
            startButton = (Button) itemView.findViewById(R.id.rewards_start_button);
            invalidOfferText = text(itemView, R.id.rewards_invalid_offer);
        }

        public void setDetails(String title, String subTitle, String detailsSubTitle, String compensationText) {
            setText(this.title, title);
            setText(this.subTitle, subTitle);
            setText(this.detailsSubTitle, detailsSubTitle);
            setText(this.compensation, compensationText);
        }

        public void setLogo(AlraRelApplication alraRelApplication, String logoUrl, int defaultLogo) {
            if (logo == null) {
                return;
            }
            if (logoUrl == null || logoUrl.trim().isEmpty()) {
                Picasso.with(alraRelApplication).cancelRequest(logo);
                logo.setImageResource(defaultLogo);
            } else {
                Picasso.with(alraRelApplication).load(logoUrl).placeholder(defaultLogo).into(logo);
            }
        }

        public void clearDirectives() {
            if (directivesView != null) {
                directivesView.removeAllViews();
                directivesView.setVisibility(View.GONE);
            }
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
            if (invalidOfferText != null) {
                invalidOfferText.setVisibility(View.GONE);
            }
        }

        public void addOfferDirectives(AlraRelApplication alraRelApplication, Offer offer) {
            if (directivesView != null) {
                directivesView.setOfferDirectives(offer);
            }
        }

        public void addStartClickListener(View.OnClickListener listener) {
            if (startButton != null) {
                startButton.setOnClickListener(listener);
            }
        }

        /**
         * After the offer was fetched: its steps and the start button, or the notice if it failed.
         */
        public void showOfferDirectives(AlraRelApplication alraRelApplication, boolean isValidOffer) {
            if (directivesView != null) {
                directivesView.setVisibility(isValidOffer ? View.VISIBLE : View.GONE);
            }
            if (startButton != null) {
                startButton.setVisibility(isValidOffer ? View.VISIBLE : View.GONE);
            }
            if (invalidOfferText != null) {
                invalidOfferText.setVisibility(isValidOffer ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * A promotion card (for example a video); expanded, a screenshot, more text and an action.
     */
    public static class PromoViewHolder extends ExpandableRewardsViewHolder {
        private final TextView title;
        private final TextView subTitle;
        private final TextView detailsSubTitle;
        private final ImageView logo;
        private final ImageView screenShot;
        private final Button actionButton;

        public PromoViewHolder(View itemView) {
            super(itemView, R.id.promo_details);
            title = text(itemView, R.id.promo_title);
            subTitle = text(itemView, R.id.promo_subtitle);
            detailsSubTitle = text(itemView, R.id.promo_details_subtitle);
            logo = (ImageView) itemView.findViewById(R.id.promo_logo);
            screenShot = (ImageView) itemView.findViewById(R.id.promo_screenshot);
            actionButton = (Button) itemView.findViewById(R.id.promo_action_button);
        }

        public void setUp(PromoCardViewItem item) {
            setText(title, item.title);
            setText(subTitle, item.subTitle);
            setText(detailsSubTitle, item.detailsSubTitle);
            if (logo != null) {
                logo.setImageResource(item.logo);
            }
            if (screenShot != null) {
                screenShot.setImageResource(item.screenShot);
            }
        }

        public void setPromoAction(AlraRelApplication alraRelApplication, final PromoCardViewItem item) {
            if (actionButton == null) {
                return;
            }
            setText(actionButton, item.actionButtonText);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getPromoActionCallback() != null) {
                        item.getPromoActionCallback().onAction();
                    }
                }
            });
        }
    }
}
