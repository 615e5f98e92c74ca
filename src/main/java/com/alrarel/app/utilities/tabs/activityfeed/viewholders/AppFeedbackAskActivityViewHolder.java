/*
 * Renders an activity-feed card that asks whether the member liked an app, then sends the answer
 * to the server. populateFeedItem resets every bound view to the question state and wires the two
 * answer buttons. The negative path removes the card and reports a dislike at once. The positive
 * path switches the card to a comment form after one second; both of that form's buttons report a
 * like and remove the card, one with the typed comment and one without. processAnswer is the
 * single place that fires the click counter and queues the API request.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.activityfeed.items.AppFeedbackAskActivityFeedItem;
import com.alrarel.client.api.member.AppFeedBackActivityAnswerRequest;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.TraceRunnable;

import java.util.concurrent.TimeUnit;

public class AppFeedbackAskActivityViewHolder extends ActivityFeedViewHolder {
    public static final String TAG = "AppFeedbackAskActivityViewHolder";

    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message) TextView message;
    @BindView(R.id.message_subheader) TextView subheader;
    @BindView(R.id.positive_button) Button positiveButton;
    @BindView(R.id.negative_button) Button negativeButton;
    /**
     * The comment form stays hidden until a positive answer; questionContainer, which holds the
     * like and no buttons, is hidden at the same moment the form is shown.
     */
    @BindView(R.id.ugc_feedback_container) LinearLayout shareFeedbackContainer;
    @BindView(R.id.question_container) RelativeLayout questionContainer;
    @BindView(R.id.feedback_comment) EditText feedbackComment;
    @BindView(R.id.share_feedback) Button shareButton;
    @BindView(R.id.no_thanks) TextView noThanksButton;

    public AppFeedbackAskActivityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        // The cast assumes the adapter binds this holder only to AppFeedbackAskActivityFeedItem
        // entries; any other item type throws ClassCastException here.
        final AppFeedbackAskActivityFeedItem appFeedbackAskActivityFeedItem = (AppFeedbackAskActivityFeedItem) activityFeedItem;
        final String appIconUrl = appFeedbackAskActivityFeedItem.getLogoUrl();
        activityFeedItemLayout.loadImageUrl(appIconUrl, R.drawable.default_app_icon);
        activityFeedItemLayout.showSquaredImage();
        final String appName = appFeedbackAskActivityFeedItem.getTitle();
        message.setText(alraRelApplication.getString(R.string.thanks_for_trying, appName));
        subheader.setText(alraRelApplication.getString(R.string.what_did_you_think));
        subheader.setVisibility(View.VISIBLE);
        questionContainer.setVisibility(View.VISIBLE);
        // The holder is reused for other items, so this resets it to the question state: form
        // hidden, comment cleared, share and no-thanks listeners dropped. Without this, a recycled
        // card could open on the comment form or keep listeners that answer for the previous item.
        shareFeedbackContainer.setVisibility(View.GONE);
        feedbackComment.setText("");
        shareButton.setOnClickListener(null);
        noThanksButton.setOnClickListener(null);

        // Both buttons must be re-enabled and shown because the earlier clicks leave them
        // disabled, and leave the negative button gone.
        positiveButton.setEnabled(true);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite_outline, 0, 0, 0);
        positiveButton.setText(alraRelApplication.getString(R.string.like_it));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick(appName, appIconUrl, appFeedbackAskActivityFeedItem);
            }
        });

        negativeButton.setEnabled(true);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_clear, 0, 0, 0);
        negativeButton.setText(alraRelApplication.getString(R.string.no));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first means a second tap cannot fire before the row is
                // removed, so no duplicate dislike is sent.
                negativeButton.setEnabled(false);
                activityFeedAdapter.removeActivityItem(getAdapterPosition());
                // A dislike always sends an empty comment with sharedFeedback false.
                processAnswer(false, appName, appIconUrl, appFeedbackAskActivityFeedItem.getCassandraDocId(), "", false, appFeedbackAskActivityFeedItem.getPackageId());
            }
        });

        // Hides the soft keyboard whenever the comment box loses focus.
        feedbackComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        showFeedItem(activityFeedItemLayout);
    }

    /**
     * Shows the like as chosen (filled heart, "yes" text, both buttons disabled, negative hidden).
     * After one second, on a Handler tied to the clicking thread's looper, it swaps the question
     * for the comment form. Nothing is sent from here; the answer goes out only when share or
     * no-thanks is tapped.
     */
    private void onPositiveClick(final String appName, final String appIconUrl, final AppFeedbackAskActivityFeedItem appFeedbackAskActivityFeedItem) {

        negativeButton.setVisibility(View.GONE);
        negativeButton.setEnabled(false);
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
        positiveButton.setText(alraRelApplication.getString(R.string.yes_exclamation));
        positiveButton.setEnabled(false);
        new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                questionContainer.setVisibility(View.GONE);
                shareFeedbackContainer.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment is read at tap time, so it holds whatever was typed.
                        // sharedFeedback is true even when the box is empty.
                        processAnswer(true, appName, appIconUrl, appFeedbackAskActivityFeedItem.getCassandraDocId(), feedbackComment.getText().toString(), true, appFeedbackAskActivityFeedItem.getPackageId());
                        // getAdapterPosition is read when tapped, so the card's current row is
                        // removed even if rows above it have moved since binding.
                        activityFeedAdapter.removeActivityItem(getAdapterPosition());
                        hideKeyboard();
                    }
                });

                noThanksButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining to comment still records a like, with an empty comment and
                        // sharedFeedback false.
                        processAnswer(true, appName, appIconUrl, appFeedbackAskActivityFeedItem.getCassandraDocId(), "", false, appFeedbackAskActivityFeedItem.getPackageId());
                        activityFeedAdapter.removeActivityItem(getAdapterPosition());
                        hideKeyboard();
                    }
                });
            }
        }), TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Builds the answer request, fires the click counter, then hands the request to the
     * application. The counter labels come from the two flags. Share gives liked_app plus
     * shared_feedback; no-thanks gives liked_app plus did_not_share_feedback; a dislike gives
     * did_not_like_app plus did_not_share_feedback. sharedFeedback feeds only the counter and is
     * not part of the request.
     */
    private void processAnswer(final boolean isLiked, final String title, final String logoUrl, final String cassandraDocId, final String feedbackComment, final boolean sharedFeedback, final String packageId) {
        final AlraRelRequest<AppFeedBackActivityAnswerRequest> appFeedBackActivityAnswerAlraRelRequest = new AlraRelRequest<>(new AppFeedBackActivityAnswerRequest(isLiked, title, logoUrl, cassandraDocId, feedbackComment, packageId), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                // Only a like refreshes the feed, and the refresh is posted to the main thread
                // through ThreadPoolUtils. The response content is never inspected, and a
                // dislike's response is ignored.
                if (isLiked) {
                    ThreadPoolUtils.startMainThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            alraRelApplication.getActivityFeedHelper().doRefresh();
                        }
                    });
                }
            }
        });
        fireClickCounter(null,
                isLiked ? alraRelApplication.getString(R.string.k4_liked_app) : alraRelApplication.getString(R.string.k4_did_not_like_app),
                sharedFeedback ? alraRelApplication.getString(R.string.k5_shared_feedback) : alraRelApplication.getString(R.string.k5_did_not_share_feedback));
        alraRelApplication.logAndHandleAPIRequest(appFeedBackActivityAnswerAlraRelRequest);
    }

    /**
     * Hides the keyboard for the window that holds the comment box. It is called on focus loss and
     * after either comment-form button.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)alraRelApplication.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedbackComment.getWindowToken(), 0);
    }

    /**
     * Reverts the showSquaredImage set in populateFeedItem, so the shared layout goes back to its
     * plain image style.
     */
    @Override
    public void resetImageViews() {
        activityFeedItemLayout.showSimpleImage();
    }
}
