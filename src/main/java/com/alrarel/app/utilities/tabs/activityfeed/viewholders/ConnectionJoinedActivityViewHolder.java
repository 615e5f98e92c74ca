/*
 * Shows a feed row saying that a contact has joined and, on tap, asks the server to start a
 * conversation with that contact's phone number. populateFeedItem fills the row only when
 * messaging is on and the phone number matches an address book contact; otherwise showFeedItem is
 * not reached. The phone number and name found during binding are kept in fields that the click
 * listener and the response callbacks read later. The holder is itself both callbacks of the
 * request, and a successful reply opens MessageActivity for the returned participant.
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
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.activityfeed.items.ConnectionJoinedActivityFeedItem;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.StartConversation;
import com.alrarel.client.api.messenger.StartConversationResponse;
import com.alrarel.client.model.contacts.MessengerContact;

public class ConnectionJoinedActivityViewHolder extends ActivityFeedViewHolder implements
        AlraRelResponse.ErrorResponseCallback, AlraRelResponse.ResponseCallback {
    @BindView(R.id.activity_feed_item_layout) ActivityFeedItemLayout activityFeedItemLayout;
    @BindView(R.id.message_header) TextView messageHeader;
    @BindView(R.id.message_footer) TextView messageFooter;
    /**
     * Phone number of the joined contact, saved at bind time and sent in the StartConversation
     * request.
     */
    private String connectionPhoneNumber;
    /**
     * Display name looked up from the phone number; it may be null or empty, which changes the
     * header and the intent extras.
     */
    private String connectionName;
    /**
     * Set when a request goes out and cleared in onResponse and onErrorResponse, so taps made
     * while waiting send no second request.
     */
    private boolean isLoading = false;

    public ConnectionJoinedActivityViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void populateFeedItem() {
        if (alraRelApplication.getLayerMessengerManager().isMessagingOn()) {
            ConnectionJoinedActivityFeedItem feedItem = (ConnectionJoinedActivityFeedItem) activityFeedItem;
            connectionPhoneNumber = feedItem.getConnectionPhoneNumber();
            connectionName = getContactNameByPhoneNumber(connectionPhoneNumber);
            Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(connectionPhoneNumber);
            if (contact != null) {
                String imageUrl = getProfilePicUrlFromPhoneNumberOrProfile(connectionPhoneNumber, false);

                // When Strings.isNullOrEmpty holds for the picture URL, the contact's initials are
                // drawn instead of an image.
                if (Strings.isNullOrEmpty(imageUrl)) {
                    activityFeedItemLayout.showInitialsImage();
                    activityFeedItemLayout.setMainImageAsInitials(connectionName);
                } else {
                    activityFeedItemLayout.setMainImage(imageUrl, R.drawable.ic_person);
                }

                // The header is first set with the name filled in; if the name is null or empty it
                // is replaced below with the no-name title.
                messageHeader.setText(alraRelApplication.getResources().getString(
                        R.string.notification_contact_joined_single_title, connectionName));
                messageFooter.setText(alraRelApplication.getResources().getString(
                        R.string.notification_contact_joined_single_summary));
                Resources res = alraRelApplication.getResources();
                if (Strings.isNullOrEmpty(connectionName)) {
                    messageHeader.setText(res.getString(
                            R.string.notification_contact_joined_single_title_no_name));
                }

                activityFeedItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoading == false) {
                            isLoading = true;
                            // The click is counted before the request is sent, with all three
                            // arguments null.
                            fireClickCounter(null, null, null);
                            // This holder is passed as both the response and the error callback,
                            // so the reply lands in onResponse or onErrorResponse.
                            AlraRelRequest<StartConversationResponse> request = new AlraRelRequest<StartConversationResponse>(
                                    new StartConversation(connectionPhoneNumber),
                                    ConnectionJoinedActivityViewHolder.this,
                                    ConnectionJoinedActivityViewHolder.this);
                            alraRelApplication.logAndHandleAPIRequest(request);
                        }
                    }
                });

                showFeedItem(activityFeedItemLayout);

            }
        }
    }

    @Override
    public void onResponse(AlraRelResponse alraRelResp) {
        isLoading = false;
        // The cast expects the reply to a StartConversation request to carry a
        // StartConversationResponse.
        StartConversationResponse conversationResp = (StartConversationResponse) alraRelResp.getApiResponse();
        MessengerContact remoteParticipant = conversationResp.getMessengerContact();
        Resources res = alraRelApplication.getResources();
        // A reply without a participant is treated as a failure and only shows a toast.
        if (remoteParticipant == null) {
            Toast.makeText(activity, res.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        } else {
            // Save contact to DB and add to in-memory provider
            alraRelApplication.getMessengerContactsDataSource().save(remoteParticipant);
            alraRelApplication.getMessengerContactsProvider().addParticipant(remoteParticipant);

            // memberId comes from the base holder; a participant with that same id is refused with
            // a toast rather than opening a chat with oneself.
            if (remoteParticipant.getMemberId().equals(memberId)) {
                Toast.makeText(activity, res.getString(R.string.messenger_cannot_start_conversation_with_self),
                        Toast.LENGTH_SHORT).show();
            } else {
                LayerClient client = alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient();
                // The chat screen opens only when the client reports being both authenticated and
                // connected; otherwise a generic error toast is shown.
                if (client.isAuthenticated() && client.isConnected()) {
                    Intent messageIntent = new Intent(activity, MessageActivity.class);
                    messageIntent.putExtra("participant_mid", remoteParticipant.getMemberId());
                    // The name extra is added only when Strings.isNullOrEmpty is false for it, so a
                    // contact without a usable name sends only the member id.
                    if (!Strings.isNullOrEmpty(connectionName)) {
                        messageIntent.putExtra("participant_name", connectionName);
                    }
                    activity.startActivity(messageIntent);
                } else {
                    Toast.makeText(activity, res.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(AlraRelError alraRelError) {
        final Resources res = alraRelApplication.getResources();
        isLoading = false;
        String errorMsg = null;
        // The error details pick the message: "not_a_member" means the contact has no messenger,
        // any other detail gives a generic cannot-open message, and a missing error or detail
        // gives something-went-wrong.
        if (alraRelError != null && alraRelError.getErrorDetails() != null) {
            if (alraRelError.getErrorDetails().equals("not_a_member")) {
                errorMsg = res.getString(R.string.messenger_cannot_contact_does_not_have_messenger);
            } else {
                errorMsg = res.getString(R.string.cannot_open_messaging_app);
            }
        } else {
            errorMsg = res.getString(R.string.something_went_wrong);
        }
        showToast(errorMsg);
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void resetImageViews() {
        // A recycled layout starts from the plain circular image.
        activityFeedItemLayout.showSimpleImage();
    }
}
