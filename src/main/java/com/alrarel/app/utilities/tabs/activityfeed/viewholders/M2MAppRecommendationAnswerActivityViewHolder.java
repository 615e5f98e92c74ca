/*
 * Fills an activity-feed row saying that a member liked an app, with the app icon as the main
 * image and the member's profile picture as the corner image. The header wording depends on
 * whether the viewer is that member or whether a contact name was found. The footer starts hidden
 * while a worker task checks whether the app is installed. The result is then posted back to the
 * UI thread, which picks the footer text, fades it in and attaches the tap listener. A reference
 * check on the bound feed item makes a recycled holder ignore a result that belongs to an earlier
 * item.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.M2MAppRecommendationAnswerActivityFeedItem;
import com.alrarel.profiler.TraceRunnable;

public class M2MAppRecommendationAnswerActivityViewHolder extends ActivityFeedViewHolder {

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;

    @BindView(R.id.message_header)
    TextView messageHeader;

    @BindView(R.id.message_footer)
    TextView messageFooter;

    public M2MAppRecommendationAnswerActivityViewHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void populateFeedItem() {

        final M2MAppRecommendationAnswerActivityFeedItem m2mFeedItem = (M2MAppRecommendationAnswerActivityFeedItem) activityFeedItem;

        final String memberPhoneNumber = m2mFeedItem.getMemberPhoneNumber();

        // Compares the viewer's id with the item's member id by calling equals on memberId, so
        // memberId must be non-null when a row is bound.
        final boolean activityAboutMember = memberId.equals(m2mFeedItem.getMemberId());

        // The lookup result may be null or empty, which the header branch below handles.
        final String memberName = getContactNameByPhoneNumber(memberPhoneNumber);

        final String appName = m2mFeedItem.getAppName();
        final String packageId = m2mFeedItem.getPackageId();

        // The footer is made transparent on every bind so the 0-to-1 fade below starts from
        // hidden, even on a holder that showed a footer before.
        messageFooter.setAlpha(0.0f);

        activityFeedItemLayout.setMainImage(m2mFeedItem.getAppIconUrl(), R.drawable.default_app_icon);
        // activityAboutMember tells the helper whether to use the viewer's own profile or the
        // phone number lookup.
        String imageUrl = getProfilePicUrlFromPhoneNumberOrProfile(memberPhoneNumber, activityAboutMember);
        activityFeedItemLayout.setCornerImage(imageUrl, R.drawable.ic_action_person, memberName);
        activityFeedItemLayout.showSquaredImage();

        // The viewer's own activity takes precedence over the name lookup. When
        // Strings.isNullOrEmpty(memberName) holds, the network wording is used, which carries no
        // name.
        if(activityAboutMember) {
            messageHeader.setText(alraRelApplication.getString(R.string.you_liked_app, appName));
        } else if(Strings.isNullOrEmpty(memberName)) {
            messageHeader.setText(alraRelApplication.getString(R.string.network_liked_app_v2, appName));
        } else {
            messageHeader.setText(alraRelApplication.getString(R.string.liked_app, memberName, appName));
        }

        // Provisional text, replaced once the install check returns.
        messageFooter.setText(alraRelApplication.getString(R.string.tap_to_launch_app));

        // Inside the anonymous Runnables, this refers to the Runnable, so the holder is captured
        // here for the click-listener factory.
        final M2MAppRecommendationAnswerActivityViewHolder holder = this;

        // isAppInstalled runs on a worker thread, and only its boolean crosses back to the UI
        // thread through runOnUiThread.
        alraRelApplication.getThreadPoolManager().createWorkerTask("m2m_is_app_installed", new Runnable() {
            @Override
            public void run() {
                final boolean isPackageInstalled = alraRelApplication.isAppInstalled(packageId);
                activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                    @Override
                    public void run() {
                        // While the check ran, the holder may have been rebound to another item;
                        // returning here keeps the stale answer from overwriting that row's footer
                        // and listener.
                        if (activityFeedItem != m2mFeedItem) {
                            return;
                        }
                        String textFooterText = (isPackageInstalled) ? alraRelApplication.getString(R.string.tap_to_launch_app) : alraRelApplication.getString(R.string.tap_to_try_app);
                        messageFooter.setText(textFooterText);

                        // Fades the footer from fully transparent to fully opaque over 750 ms.
                        ObjectAnimator messageFooterAnimation = ObjectAnimator.ofFloat(messageFooter, "alpha", 0.f, 1.f);
                        messageFooterAnimation.setDuration(750);
                        messageFooterAnimation.start();

                        // The recommendation tap action is attached only after the install check
                        // has finished.
                        activityFeedItemLayout.setOnClickListener(alraRelApplication.getActivityFeedHelper().getRecommendationOnClickListener(packageId, holder));
                    }
                }));
            }
        });

        // Called after all content has been set, so the row is shown fully filled in.
        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
