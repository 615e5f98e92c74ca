/*
 * Handles the contact picker that starts messenger conversations: tapping a single contact asks
 * the server to start a one-to-one conversation, composing a message to several selected contacts
 * finds or creates a group conversation, and a newly added phone contact is checked for membership
 * and saved. setUp must be called before the other methods, since it supplies the activity, list
 * view and progress bar they use. selectContact and reportNewConversationToServer share the
 * isLoading flag: each skips its request while it is set, and both of their callbacks clear it.
 * The new-contact path runs on worker tasks, and each of its completing branches posts
 * NewContactSaved on the event bus.
 */
package com.alrarel.app.utilities.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.layermessenger.ContactListActivity;
import com.alrarel.app.activities.layermessenger.MessageActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.customviews.contactselector.ContactListView;
import com.alrarel.app.customviews.contactselector.ContactSelectorAdapter;
import com.alrarel.app.customviews.contactselector.ContactSelectorEditText;
import com.alrarel.app.customviews.contactselector.MessengerContactListView;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.contacts.IsMember;
import com.alrarel.client.api.contacts.IsMemberResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.messenger.RecordGroupConversation;
import com.alrarel.client.api.messenger.StartConversation;
import com.alrarel.client.api.messenger.StartConversationResponse;
import com.alrarel.client.model.contacts.MessengerContact;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ContactListHelper implements ContactSelectorAdapter.ContactSelectListener,
        ContactSelectorEditText.ImeBackListener,
        MessengerContactListView.MessageComposedListener {

    private static final String TAG = "ContactListHelper";
    public static final String SHOULD_PULL_CONTACTS = "should_pull_contacts";

    private ContactListView contactListView;
    private AlraRelApplication alraRelApplication;
    private Activity activity;
    private ProgressBar progressBar;

    /**
     * Set while a start-conversation or record-conversation request is outstanding; setUp resets
     * it so a reused helper starts idle.
     */
    private Boolean isLoading  = false;

    public ContactListHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public void setUp(Activity activity, ContactListView contactListView, ProgressBar progressBar) {
        this.isLoading = false;
        this.activity = activity;
        this.contactListView = contactListView;
        this.progressBar = progressBar;
    }

    public void attachListener(Boolean useMessagingContactList) {
        // The stored view is cast to the messenger list, so setUp must have been given a
        // MessengerContactListView when this is true; that list also receives the cached
        // address-book contacts.
        if(useMessagingContactList) {
            MessengerContactListView messengerContactListView = (MessengerContactListView) this.contactListView;
            messengerContactListView.attachListener(alraRelApplication, this, activity,
                    alraRelApplication.getAddressBookManager().getCachedAddressBookContacts());
        } else {
            contactListView.attachListener(this, false, false, false, false, alraRelApplication);
        }
    }

    @Override
    public void textChanged(String containsText) {

    }

    @Override
    public void onMessageComposed(String message) {
        // Only selected contacts whose numbers belong to members contribute; each is mapped to its
        // standard member phone and then to a member id.
        List<Contact> selectedContacts = alraRelApplication.getContactsUIHelper().getSelectedContacts();

        // A set, so contacts that resolve to the same member id count once; for example two
        // numbers of one member yield a single id.
        HashSet<String> alrarelMids = new HashSet<>();

        for (Contact contact : selectedContacts) {
            if (alraRelApplication.getMessengerContactsProvider().numberBelongsToAlrarelMember(contact.getPhoneNumber())) {
                String alrarelPhone = alraRelApplication.getMessengerContactsProvider().getStandardAlrarelPhoneIfContactIsMember(contact.getPhoneNumber());
                if (alrarelPhone != null) {
                    alrarelMids.add(alraRelApplication.getMessengerContactsDataSource().getMidFromAlrarelPhoneNumber(alrarelPhone));
                }
            }
        }

        // Read with an empty-string default when no member id is stored.
        String userMID = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");

        LayerClient client = alraRelApplication.getLayerMessengerManager().getAuthenticatedLayerClient();
        // Stops with a generic toast when no selected contact is a member or the messaging client
        // is missing or not authenticated.
        if (alrarelMids.size() < 1 || client == null || !client.isAuthenticated() || userMID == null) {
            Toast.makeText(alraRelApplication, alraRelApplication.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        // The user's own id is added only after the size check, so that check counts the other
        // members alone; for example ids {m1, m2} become {m1, m2, user}.
        alrarelMids.add(userMID);
        String[] alrarelMidsStrings = alrarelMids.toArray(new String[alrarelMids.size()]);

        List<Conversation> conversations = alraRelApplication.getLayerMessengerManager().getConversationsWithParticipants(alrarelMidsStrings);
        // A conversation returned for these participants is reused, taking the first one; with
        // none, the server is told about the new group before it is created.
        if (conversations != null && conversations.size() != 0) {
            //start message composed activity
            Conversation conversation = conversations.get(0);
            if (conversation != null) {
                sendGroupMessage(conversation, message, userMID);
            }
        } else {
            reportNewConversationToServer(alrarelMidsStrings, message, userMID);
        }
    }

    public void reportNewConversationToServer(final String[] alrarelMidsStrings, final String message, final String userMID) {
        // Skips the call entirely while another request is loading, so a message composed in that
        // window is dropped.
        if (!isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            isLoading = true;

            // Contact info for each participant is looked up locally by member id and sent to the
            // server to record the group.
            HashMap<String, List<String>> conversationParticipants = alraRelApplication.getLayerMessengerManager().getParticipantsContactInfo(alrarelMidsStrings);
            AlraRelRequest startConversationAlraRelRequest = new AlraRelRequest<>(
                    new RecordGroupConversation(conversationParticipants),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse alraRelResp) {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;

                            // The conversation is created in the messaging client only after the
                            // server accepts the record; if that creation returns null an error
                            // toast is shown and the activity closes.
                            Conversation conversation = alraRelApplication.getLayerMessengerManager().newConversation(alrarelMidsStrings);
                            if (conversation == null) {
                                alraRelApplication.getToastHelper().showErrorFromContext(alraRelApplication);
                                activity.finish();
                            } else {
                                sendGroupMessage(conversation, message, userMID);
                            }
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            // On failure no conversation is created and the user stays on the
                            // screen.
                            alraRelApplication.getToastHelper().showMessage(activity, R.string.something_went_wrong);
                        }
                    }
            );

            alraRelApplication.logAndHandleAPIRequest(startConversationAlraRelRequest);
        }
    }

    /**
     * Sends the message into the conversation, then opens MessageActivity keyed by the string form
     * of the conversation id.
     */
    public void sendGroupMessage(Conversation conversation, String message, String userMID ) {
        alraRelApplication.getLayerMessengerManager().sendMessageToConversation(conversation,
                message, "default",
                "both_users", userMID);

        Intent messageActivityIntent = new Intent(alraRelApplication, MessageActivity.class);
        messageActivityIntent.putExtra(LayerMessengerManager.CONVERSATION_ID_KEY, conversation.getId().toString());
        activity.startActivity(messageActivityIntent);
    }

    @Override
    public void selectContact(EditText searchContactText, final Contact selectedContact, ContactSelectorAdapter.ContactViewHolder viewHolder) {
        // One start-conversation request at a time; a tap while loading is ignored.
        if (!isLoading) {
            // The user's own member id, captured now so the response can refuse a conversation
            // with oneself.
            final String mid = alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "");
            progressBar.setVisibility(View.VISIBLE);
            AlraRelRequest startConversationAlraRelRequest = new AlraRelRequest<>(
                    new StartConversation(selectedContact.getPhoneNumber()),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse alraRelResp) {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);

                            StartConversationResponse conversationResponse =
                                    (StartConversationResponse) alraRelResp.getApiResponse();

                            MessengerContact messengerContact = conversationResponse.getMessengerContact();
                            if(messengerContact == null) {
                                alraRelApplication.getToastHelper().showMessage(activity, R.string.something_went_wrong);
                            } else {

                                // The returned contact is stored and registered as a participant
                                // before the self check, so it is kept even when the chat is
                                // refused.
                                alraRelApplication.getMessengerContactsDataSource().save(messengerContact);
                                alraRelApplication.getMessengerContactsProvider().addParticipant(messengerContact);

                                if (messengerContact.getMemberId().equals(mid)) {
                                    alraRelApplication.getToastHelper().showMessage(activity, R.string.messenger_cannot_start_conversation_with_self);
                                } else {
                                    // A one-to-one chat opens by participant member id and the
                                    // tapped contact's display name, not by a conversation id.
                                    Intent messageActivityIntent = new Intent(activity, MessageActivity.class);
                                    messageActivityIntent.putExtra("participant_mid", messengerContact.getMemberId());
                                    messageActivityIntent.putExtra("participant_name", selectedContact.getDisplayName());
                                    activity.startActivity(messageActivityIntent);
                                }
                            }
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;


                            // Three outcomes: details equal to not_a_member lead to an SMS invite,
                            // any other details to a does-not-have-messenger message, and a null
                            // error or null details to the generic message.
                            if (error != null && error.getErrorDetails() != null) {
                                if ( error.getErrorDetails().equals("not_a_member")) {
                                    // not a member: invite by SMS
                                    String invitePhoneNumber = selectedContact.getPhoneNumber().replaceAll("[\\D]", "");
                                    ShareManager shareManager = alraRelApplication.getShareManager();

                                    // The invite text embeds the user's member link from
                                    // ShareManager.
                                    String inviteCode = shareManager.getMemberLink();
                                    String messageText = alraRelApplication.getResources()
                                            .getString(R.string.messenger_sms_invite_contacts, inviteCode);

                                    alraRelApplication.getAddressBookManager().searchSMSActionSendIntents(invitePhoneNumber, messageText, activity);
                                    // Records a contact-list mismatch for this cleaned number
                                    // whenever the server answers not_a_member.
                                    fireContactListMismatch(invitePhoneNumber);
                                } else {
                                    alraRelApplication.getToastHelper().showMessage(activity, R.string.messenger_cannot_contact_does_not_have_messenger);
                                }
                            } else {
                                alraRelApplication.getToastHelper().showMessage(activity, R.string.something_went_wrong);
                            }
                        }
                    }
            );


            alraRelApplication.logAndHandleAPIRequest(startConversationAlraRelRequest);
            // isLoading is set after the request is handed off; the callbacks above reset it.
            isLoading = true;
        }
    }

    @Override
    public void checkContactStatus(Contact contact, ContactSelectorAdapter.ContactViewHolder viewHolder) {
        // no-op
    }

    public void fireContactListMismatch(String cleanPhoneNumber) {
        // Sends a counter under the messaging, contact-list and mismatch keys, with the cleaned
        // phone number as the last key.
        alraRelApplication.getAlraRelClient().count(
                alraRelApplication.getString(R.string.k2_messaging),
                alraRelApplication.getString(R.string.k3_contact_list),
                alraRelApplication.getString(R.string.k4_mismatch),
                cleanPhoneNumber
        );
    }

    @Override
    public void onImeBack(ContactSelectorEditText ctrl, String text) {

    }

    public Boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(activity);
            return true;
        }

        if (item.getItemId() == R.id.action_add_contact) {
            try {
                // Show Android contact intent
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Asks the contacts app to return once the new contact is saved. The request code
                // identifies this insert when the result comes back.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                activity.startActivityForResult(intent, ContactListActivity.CONTACT_ADD_REQUEST_CODE);
            } catch (Exception e) {
                alraRelApplication.getToastHelper().showMessage(activity,
                        R.string.add_friends_using_your_phones_contacts_app);
            }

            return true;
        }

        // Other items return false so the caller can handle them.
        return false;
    }

    public boolean isGroupMessagingEnabled() {
        // Enabled for any variant above zero of the experiment looked up by the group_messaging
        // string name.
        return alraRelApplication.getExperimentManager().getExperimentVariant(
                alraRelApplication.getResources().getString(R.string.group_messaging)) > 0;
    }

    public void setLoadingStateVisible(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            // INVISIBLE keeps the list's layout space while the progress bar shows; when loading
            // ends the bar becomes GONE instead.
            contactListView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            contactListView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void handleNewContact(final Uri contactUri) {
        // The loading state is shown here but neither this method nor saveContact clears it.
        setLoadingStateVisible(true);
        alraRelApplication.getThreadPoolManager().createWorkerTask(
                "handle_new_contact_added",
                new Runnable() {
                    @Override
                    public void run() {

                        // Loaded inside the worker task from the contacts data source by its
                        // content URI.
                        final Contact contact =
                                alraRelApplication.getContactsDataSource().getContactWithUri(contactUri);

                        // A contact without a phone number skips the membership check and saving,
                        // posting NewContactSaved straight away.
                        if (!Strings.isNullOrEmpty(contact.getPhoneNumber())) {
                            AlraRelRequest isMemberRequest = new AlraRelRequest<>(
                                    new IsMember(contact.getPhoneNumber()),
                                    new AlraRelResponse.ResponseCallback() {
                                        @Override
                                        public void onResponse(AlraRelResponse response) {
                                            IsMemberResponse isMemberResponse =
                                                    (IsMemberResponse) response.getApiResponse();
                                            // Only a member gets a member id; either way the
                                            // contact is saved.
                                            if (isMemberResponse.isMember()) {
                                                contact.setMemberId(isMemberResponse.getId());
                                            }
                                            saveContact(contact);
                                        }
                                        },
                                    new AlraRelResponse.ErrorResponseCallback() {
                                        @Override
                                        public void onErrorResponse(AlraRelError error) {
                                            // A failed membership check still saves the contact,
                                            // just without a member id.
                                            saveContact(contact);
                                        }
                                    }
                            );
                            alraRelApplication.logAndHandleAPIRequest(isMemberRequest);
                        } else {
                            alraRelApplication.getBus().post(new OttoEvents.NewContactSaved());
                        }
                    }
                });
    }

    /**
     * Saves the contact to the address book in a worker task; when it has a member id it also
     * stores and registers a MessengerContact built from that id and phone number, then posts
     * NewContactSaved.
     */
    private void saveContact(final Contact contact) {
        alraRelApplication.getThreadPoolManager().createWorkerTask(
                "contact_list_helper_save_contact",
                new Runnable() {
                    @Override
                    public void run() {
                        alraRelApplication
                                .getAddressBookManager()
                                .saveNewContact(contact);

                        // Contacts without a member id are stored in the address book only.
                        if (!Strings.isNullOrEmpty(contact.getMemberId())) {
                            MessengerContact messengerContact = new MessengerContact();
                            messengerContact.setMemberID(contact.getMemberId());
                            messengerContact.addPhoneNumber(contact.getPhoneNumber());

                            alraRelApplication
                                    .getMessengerContactsDataSource()
                                    .save(messengerContact);

                            alraRelApplication
                                    .getMessengerContactsProvider()
                                    .addParticipant(messengerContact);
                        }
                        alraRelApplication.getBus().post(new OttoEvents.NewContactSaved());
                    }
                });
    }

    public void pullContacts() {
        // Shows the loading state, then asks the address book manager to pull contacts with its
        // flag set to true.
        setLoadingStateVisible(true);
        alraRelApplication.getAddressBookManager().pullContacts(true);
    }
}
