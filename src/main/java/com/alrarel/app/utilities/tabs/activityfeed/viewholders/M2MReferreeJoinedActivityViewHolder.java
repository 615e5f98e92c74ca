/*
 * Fills a feed row announcing that a contact referred by a member has joined, using the member's
 * profile picture as the image and the referred contact's name in the header. The footer and tap
 * action depend on three things: whether a contact name was found, whether messaging is on and
 * whether the referred variant is 1. Only that last case gets a tap action. The tap sends a
 * StartConversation request, whose success callback saves the returned contact and may open
 * MessageActivity, while failures show toasts. The isLoading field is shared between the click
 * handler and both callbacks, so it ignores taps while a request is pending.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.calroto.sdk.LayerClient;
import com.alrarel.app.R;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.customviews.ActivityFeedItemLayout;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.activityfeed.items.M2MReferreeJoinedActivityFeedItem;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.StartConversation;
import com.alrarel.client.api.messenger.StartConversationResponse;
import com.alrarel.client.model.contacts.MessengerContact;

public class M2MReferreeJoinedActivityViewHolder extends ActivityFeedViewHolder {

    /**
     * True from request submission until either callback runs. It belongs to the holder, not the
     * feed item, so it carries over when the holder is rebound.
     */
    private boolean isLoading = false;

    @BindView(R.id.activity_feed_item_layout)
    ActivityFeedItemLayout activityFeedItemLayout;

    @BindView(R.id.message_header)
    TextView messageHeader;

    @BindView(R.id.message_footer)
    TextView messageFooter;

    public M2MReferreeJoinedActivityViewHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void populateFeedItem() {

        final M2MReferreeJoinedActivityFeedItem m2mFeedItem = (M2MReferreeJoinedActivityFeedItem) activityFeedItem;

        final String memberPhoneNumber = m2mFeedItem.getMemberPhoneNumber();
        final int referredVariant = m2mFeedItem.getReferredVariant();
        final String referredPhoneNumber = m2mFeedItem.getReferredPhoneNumber();
        final String referredName = getContactNameByPhoneNumber(referredPhoneNumber);
        // Like the other feed holders, this calls equals on memberId, which must therefore be
        // non-null.
        final boolean activityAboutMember = memberId.equals(m2mFeedItem.getMemberId());

        // The image belongs to the referring member, not to the referred contact, with the app's
        // activity drawable as the fallback.
        activityFeedItemLayout.setMainImage(getProfilePicUrlFromPhoneNumberOrProfile(memberPhoneNumber, activityAboutMember), R.drawable.activity_item_alrarel);
        activityFeedItemLayout.showSquaredImage();

        // referredName may be null or empty here; that case is overwritten in the first branch
        // below.
        messageHeader.setText(alraRelApplication.getResources().getString(R.string.notification_nar_referree_joined_v2, referredName));

        final Resources resources = alraRelApplication.getResources();

        // Clears any listener left from an earlier binding of this recycled holder, so only the
        // messaging branch ends up with a tap action.
        activityFeedItemLayout.setOnClickListener(null);

        // When Strings.isNullOrEmpty holds for the contact name, a placeholder string takes the
        // name's place in the header, overwriting the header set above. No tap action is set in
        // this case.
        if (Strings.isNullOrEmpty(referredName)) {
            messageHeader.setText(resources.getString(R.string.notification_nar_referree_joined_v2,
                    resources.getString(R.string.notification_nar_referree_joined_not_found)));
            messageFooter.setText(resources.getString(R.string.referree_joined_not_in_messaging));
        } else if ( alraRelApplication.getLayerMessengerManager().isMessagingOn() && referredVariant == 1 ) {
            // Reached only when a name exists, messaging is on and referredVariant is exactly 1;
            // any other variant falls to the not-in-messaging footer.
            messageFooter.setText(alraRelApplication.getResources().getString(R.string.referree_joined_send_message,referredName));

            activityFeedItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isLoading) {
                        // A single request carries both the success and the error callback, and
                        // exactly one of them is expected to clear isLoading.
                        AlraRelRequest startConversationAlraRelRequest = new AlraRelRequest<>(new StartConversation(referredPhoneNumber), new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse alraRelResp) {
                                // Cleared first, so a later tap can retry whatever the outcome
                                // below.
                                isLoading = false;
                                StartConversationResponse response = (StartConversationResponse) alraRelResp.getApiResponse();

                                MessengerContact contact = response.getMessengerContact();

                                // A response without a contact saves nothing and shows the generic
                                // error.
                                if (contact == null) {
                                    Toast.makeText(activity, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The contact is saved and added as a participant before the
                                    // self check, so the viewer's own contact is stored too.
                                    alraRelApplication.getMessengerContactsDataSource().save(contact);
                                    alraRelApplication.getMessengerContactsProvider().addParticipant(contact);

                                    // If the server returns the viewer's own member id, no
                                    // conversation is opened.
                                    if (contact.getMemberId().equals(memberId)) {
                                        Toast.makeText(activity, resources.getString(R.string.messenger_cannot_start_conversation_with_self), Toast.LENGTH_SHORT).show();
                                    } else {
                                        LayerClient client = alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient();
                                        // The message screen opens only when the messaging client
                                        // is authenticated or connected; otherwise the tap ends
                                        // silently.
                                        if (client.isAuthenticated() || client.isConnected()) {
                                            Intent messageIntent = new Intent(alraRelApplication, MessageActivity.class);
                                            // NEW_TASK is needed because the activity is started
                                            // from the application context rather than from an
                                            // Activity.
                                            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            messageIntent.putExtra("participant_mid", contact.getMemberId());
                                            // The name passed on is the local contact name, not
                                            // one from the server response.
                                            messageIntent.putExtra("participant_name", referredName);
                                            alraRelApplication.startActivity(messageIntent);
                                        }
                                    }
                                }
                            }
                        }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError alraRelError) {
                                isLoading = false;
                                // The detail "not_a_member" means the contact lacks messenger, and
                                // any other detail gets its own message. A missing error or
                                // missing details gives the generic message.
                                if (alraRelError != null && alraRelError.getErrorDetails() != null) {
                                    if (alraRelError.getErrorDetails().equals("not_a_member")) {
                                        Toast.makeText(activity, resources.getString(R.string.messenger_cannot_contact_does_not_have_messenger), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, resources.getString(R.string.cannot_open_messaging_app), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Set just before submission, so any tap that arrives before a callback
                        // runs is dropped by the check above.
                        isLoading = true;
                        alraRelApplication.logAndHandleAPIRequest(startConversationAlraRelRequest);
                    }
                }
            });
        } else {
            // Covers messaging being off or any variant other than 1, even when a name was found.
            messageFooter.setText(alraRelApplication.getResources().getString(R.string.referree_joined_not_in_messaging));
        }

        showFeedItem(activityFeedItemLayout);
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
