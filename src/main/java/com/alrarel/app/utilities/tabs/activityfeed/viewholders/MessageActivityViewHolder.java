/*
 * Fills a message row in the activity feed with ButterKnife-bound views: a wrapper layout, a
 * message text and an optional button. populateFeedItem casts the inherited activityFeedItem to a
 * message item, so it must only run for rows of that type. It copies the item's message, button
 * label and click listener into the views.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.api.activityfeed.items.MessageActivityFeedItem;

public class MessageActivityViewHolder extends ActivityFeedViewHolder {
    @BindView(R.id.wrapper)
    RelativeLayout wrapper;
    @BindView(R.id.message)
    TextView messageText;
    @BindView(R.id.button)
    Button button;

    public MessageActivityViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateFeedItem() {
        MessageActivityFeedItem messageActivityFeedItem = (MessageActivityFeedItem) activityFeedItem;

        messageText.setText(messageActivityFeedItem.getMessage());

        final String buttonText = messageActivityFeedItem.getButtonText();
        // A blank label hides the button with GONE, so it takes no layout space; its old text
        // stays but is not shown.
        if (!Strings.isBlank(buttonText)) {
            button.setText(buttonText);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        // Set on every bind, whether the button is shown or not, so a recycled row takes the
        // current item's listener rather than the previous one's.
        button.setOnClickListener(messageActivityFeedItem.getButtonListener());

        showFeedItem(wrapper);
    }

    @Override
    public void resetImageViews() {

    }
}
