/*
 * Fills a feed row asking the viewer whether they like an app, with Like and No buttons. The icon
 * and the app name come from the feed item, or from the app usage manager by package id when the
 * item's value is blank. Either tap removes the row through the adapter and passes the answer to
 * processAnswer, which records a click counter and submits the API request. Like first shows a
 * confirmed state for one second before removing the row. If removal then fails and the holder
 * still shows the same item, the buttons return to their unanswered state.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.activityfeed.items.M2MAppRecommendationAskActivityFeedItem;
import com.alrarel.client.api.member.m2mapprecommendations.MemberToMemberAppRecommendationAnswer;
import com.alrarel.profiler.TraceRunnable;

import java.util.concurrent.TimeUnit;

public class M2MAppRecommendationAskActivityViewHolder extends ActivityFeedViewHolder {

    public static final String TAG = M2MAppRecommendationAskActivityViewHolder.class.getSimpleName();

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;

    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.positive_button)
    Button positiveButton;

    @BindView(R.id.negative_button)
    Button negativeButton;

    public M2MAppRecommendationAskActivityViewHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void populateFeedItem() {

        final M2MAppRecommendationAskActivityFeedItem m2mFeedItem = (M2MAppRecommendationAskActivityFeedItem) activityFeedItem;

        final String packageId = m2mFeedItem.getPackageId();
        final String m2mRecordId = m2mFeedItem.getM2mRecordId();

        String appIconUrl = m2mFeedItem.getAppIconUrl();

        // When Strings.isNullOrEmpty holds for the icon URL, the icon comes from the package
        // through the app usage manager instead.
        if(Strings.isNullOrEmpty(appIconUrl)) {
            activityFeedItemLayout.setMainImage(alraRelApplication.getAppUsageManager().getAppIconFromPackageId(packageId));
        } else {
            activityFeedItemLayout.setMainImage(appIconUrl, R.drawable.default_app_icon);
        }
        activityFeedItemLayout.showSquaredImage();

        String appName = m2mFeedItem.getAppName();

        // The same fallback applies to the name: when it is blank, it is looked up from the
        // package id.
        if(Strings.isNullOrEmpty(appName)) {
            message.setText(alraRelApplication.getString(R.string.do_you_like_app,
                    alraRelApplication.getAppUsageManager().getAppNameFromPackageId(packageId)));
        } else {
            message.setText(alraRelApplication.getString(R.string.do_you_like_app, appName));
        }

        // Both buttons are reset to enabled, visible and unanswered on every bind, because a
        // recycled holder may still carry the hidden or disabled state from an earlier answer.
        positiveButton.setEnabled(true);
        positiveButton.setVisibility(View.VISIBLE);

        positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite_outline, 0, 0, 0);
        positiveButton.setText(alraRelApplication.getString(R.string.like_it));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding No and disabling Like stops a second answer during the one-second delay.
                negativeButton.setVisibility(View.GONE);
                negativeButton.setEnabled(false);

                positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite, 0, 0, 0);
                positiveButton.setText(alraRelApplication.getString(R.string.yes_exclamation));
                positiveButton.setEnabled(false);

                // The position at tap time is kept in case the holder is rebound to another item
                // before the delay ends.
                final int answeredPosition = getAdapterPosition();

                new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
                    @Override
                    public void run() {
                        // If the holder is still bound, its current position is used, since rows
                        // above may have been removed meanwhile. For example, if the tap was at
                        // position 3 and one earlier row was removed, position 2 is used. If the
                        // holder is no longer bound, the tap-time position is used and the buttons
                        // are left alone.
                        boolean stillBound = activityFeedItem == m2mFeedItem;
                        if(!activityFeedAdapter.removeActivityItem(stillBound ? getAdapterPosition() : answeredPosition) && stillBound) {
                            negativeButton.setVisibility(View.VISIBLE);
                            negativeButton.setEnabled(true);

                            positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite_outline, 0, 0, 0);
                            positiveButton.setText(alraRelApplication.getString(R.string.like_it));
                            positiveButton.setEnabled(true);
                        }
                    }
                }), TimeUnit.SECONDS.toMillis(1));

                // The answer is sent right away on tap, not after the delay, whatever the later
                // removal returns.
                processAnswer(packageId, m2mRecordId, true);
            }
        });

        negativeButton.setEnabled(true);
        negativeButton.setVisibility(View.VISIBLE);

        negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_clear, 0, 0, 0);
        negativeButton.setText(alraRelApplication.getString(R.string.no));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No removes the row immediately, with no delay; disabling the button first blocks
                // repeat taps.
                negativeButton.setEnabled(false);
                activityFeedAdapter.removeActivityItem(getAdapterPosition());

                processAnswer(packageId, m2mRecordId, false);
            }
        });

        showFeedItem(activityFeedItemLayout);
    }

    /**
     * Builds one answer request from the package id, the record id and the liked flag. It logs the
     * click counter with a localized label before handing the request to logAndHandleAPIRequest.
     */
    private void processAnswer(final String packageId, final String m2mRecordId, boolean wasLiked) {
        AlraRelRequest<MemberToMemberAppRecommendationAnswer> memberToMemberAppRecommendationAnswerAlraRelRequest = new AlraRelRequest<>(new MemberToMemberAppRecommendationAnswer(packageId, m2mRecordId, wasLiked));

        // The counter label follows wasLiked: one string for liked and another for not liked.
        String likedOrDisliked = (wasLiked) ? alraRelApplication.getString(R.string.k4_liked_app) : alraRelApplication.getString(R.string.k4_did_not_like_app);

        fireClickCounter(packageId, likedOrDisliked, null);

        alraRelApplication.logAndHandleAPIRequest(memberToMemberAppRecommendationAnswerAlraRelRequest);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
