/*
 * Fills a promotional feed card that invites the user to try the widget and opens the widget promo
 * screen when tapped. populateFeedItem sets fixed header and footer strings and an image. It then
 * wires a click listener that records a click tagged with the current experiment variant before
 * launching the screen. showFeedItem is called last, once the card's content and listener are in
 * place.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.WidgetPromoActivity;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;

/**
 * View holder for the widget promo feed item; clicking it opens the widget promo screen.
 *
 */
public class WidgetPromoActivityViewHolder extends ActivityFeedViewHolder {

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;

    @BindView(R.id.message_header)
    TextView messageHeader;

    @BindView(R.id.message_footer)
    TextView messageFooter;


    public WidgetPromoActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Should be called after calling the constructor for this class
     */
    @Override
    public void populateFeedItem() {

        messageHeader.setText(alraRelApplication.getString(R.string.try_widget_preview_specific));
        messageFooter.setText(alraRelApplication.getString(R.string.try_widget_preview_specific_explanation));
        activityFeedItemLayout.setMainImage(ContextCompat.getDrawable(alraRelApplication, R.drawable.activity_item_alrarel));
        // Switches the layout to its plain image display after the image is set, which is the same
        // state resetImageViews restores when the holder is recycled.
        activityFeedItemLayout.showSimpleImage();

        /** For A/B testing - widget_promo*/
        activityFeedItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The variant is read at click time rather than at bind time, and its string form
                // is sent as the first click counter argument.
                String variant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.widget_promo_v3).toString();
                fireClickCounter(variant, null, null);
                Intent widgetPromoIntent = new Intent(alraRelApplication, WidgetPromoActivity.class);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                widgetPromoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alraRelApplication.startActivity(widgetPromoIntent);
            }
        });
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
