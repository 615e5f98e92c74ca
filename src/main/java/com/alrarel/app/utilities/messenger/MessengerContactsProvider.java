/*
 * Keeps an in-memory directory of messaging participants keyed by member id, plus a lookup from
 * phone-number endings to full member numbers. A worker task loads all messenger contacts. It
 * names each participant from the local contact whose phone matches, or else from its first phone
 * number, and indexes every phone. Then it marks the provider populated and notifies the messenger
 * manager. The messaging library queries participants by name filter or id, and other code asks
 * whether a phone number belongs to a member. Both maps are concurrent maps, which the worker task
 * fills while lookups may already be running.
 */
package com.alrarel.app.utilities.messenger;

import com.google.common.base.Strings;
import com.calroto.atlas.Atlas;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.datasource.ContactDataSource;
import com.alrarel.app.datasource.MessengerContactsDataSource;
import com.alrarel.app.model.Contact;
import com.alrarel.client.model.contacts.MessengerContact;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// This class is the source of truth for layer participants
public class MessengerContactsProvider implements Atlas.ParticipantProvider {
    static final String TAG = "MessengerContactsProvider";

    AlraRelApplication alraRelApplication;
    ContactDataSource contactDataSource;
    /**
     * Member id to participant; the admin entry under "alrarel" is re-added by setUp and by the
     * application constructor, replacing any entry with that id.
     */
    Map<String, LayerUser> participants = new ConcurrentHashMap<>();

    // Maps the last 5 digits of a member's phone number, reversed, to that member's reversed phone numbers
    // with country code.
    Map<String, Set<String>> alrarelContactNumbersWithCountryCode = new ConcurrentHashMap<>();

    /**
     * Set true only after a completed load; setUp resets it to false.
     */
    Boolean participantProviderPopulated = false;

    /**
     * Leaves the application and data source unset; setUp must supply them before participants can
     * be added.
     */
    public MessengerContactsProvider() {
    }

    /**
     * This constructor starts no load, and because it sets the application, a later setUp call
     * will not start one either; runLoadParticipantsTask must be called directly.
     */
    public MessengerContactsProvider(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        this.contactDataSource = alraRelApplication.getContactsDataSource();
        addAlrarelAdminParticipant();
    }

    /**
     * Fixed participant under id "alrarel". Re-adding it replaces the existing entry.
     */
    public void addAlrarelAdminParticipant(){
        participants.put("alrarel", new LayerUser("alraRel", "alraRel"));
    }

    /**
     * Starts a load only when no application was set yet, as after the no-argument constructor;
     * otherwise it just resets the flag and re-adds the admin entry.
     */
    public void setUp(AlraRelApplication alraRelApplication) {
        addAlrarelAdminParticipant();
        participantProviderPopulated = false;
        if(this.alraRelApplication == null) {
            this.alraRelApplication = alraRelApplication;
            contactDataSource = this.alraRelApplication.getContactsDataSource();
            runLoadParticipantsTask();
        }
    }

    public void runLoadParticipantsTask() {
        alraRelApplication.getThreadPoolManager().createWorkerTask("load_messaging_participants", new Runnable() {
            @Override
            public void run() {
                MessengerContactsDataSource messengerContactsDataSource = alraRelApplication.getMessengerContactsDataSource();
                // Without the data source or address book manager, nothing is loaded and the flag
                // stays false, but the listener is still notified.
                if (messengerContactsDataSource != null && alraRelApplication.getAddressBookManager() != null) {
                    alraRelApplication.getAddressBookManager().refreshContactsCache();

                    HashMap<String, MessengerContact> messengerContacts = messengerContactsDataSource.getAllMessengerContacts();

                    for (String messengerContactId : messengerContacts.keySet()) {
                        MessengerContact messengerContact = messengerContacts.get(messengerContactId);
                        MessengerContactsProvider.this.addParticipant(messengerContact);
                    }
                    participantProviderPopulated = true;
                }

                alraRelApplication.getLayerMessengerManager().notifyContactsListener();
            }
        });
    }

    /**
     * Phones shorter than five characters cannot form a key, so they are counted as an error and
     * skipped. For "15551234567" the reversed form "76543215551" is stored under key "76543", next
     * to any other number ending in the same five digits.
     */
    public void populateAlrarelContactPhoneNumberMapping(MessengerContact messengerContact) {
        for(String phone: messengerContact.getPhoneNumbers()){

            if(phone.length() < 5){
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_messaging), alraRelApplication.getString(R.string.k3_error),
                       alraRelApplication.getString(R.string.k4_shorter_than_expected_number), phone );
                        continue;
            }

            String reversedPhone = new StringBuilder(phone).reverse().toString();
            String key = new StringBuilder(reversedPhone).substring(0, 5);
            Set<String> phoneList = alrarelContactNumbersWithCountryCode.get(key);
            // A new set is made only for an unseen key; putting an existing set back changes
            // nothing.
            if (phoneList == null) {
                phoneList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            }
            phoneList.add(reversedPhone);
            alrarelContactNumbersWithCountryCode.put(key, phoneList);
        }
    }

    public Boolean numberBelongsToAlrarelMember(String phoneNumber){
        String phoneNumberWithCountryCode = getStandardAlrarelPhoneIfContactIsMember(phoneNumber);

        return !Strings.isNullOrEmpty(phoneNumberWithCountryCode);
    }

    public String getStandardAlrarelPhoneIfContactIsMember(String phoneNumber) {
        // Keeps only digits. For example, "555-123-4567" becomes "7654321555", which
        // looks up key "76543" and prefix-matches "76543215551", returning "15551234567". A number
        // without its country code can therefore resolve to the stored full number.
        String numberSanitized = phoneNumber.replaceAll("[^\\d]", "");
        String numberReversed = new StringBuilder(numberSanitized).reverse().toString();
        String returnVal = null;

        // Needs at least six digits, so an input of exactly five digits is never matched.
        if (numberReversed.length() >= 6) {
            String lookupKey = new StringBuilder(numberReversed).substring(0, 5);
            Set<String> phoneList = alrarelContactNumbersWithCountryCode.get(lookupKey);
            if (phoneList != null) {
                // If several stored numbers start with the input, the first one the set yields is
                // returned; null means no match.
                for (String standardPhone : phoneList) {
                    if (standardPhone.startsWith(numberReversed)) {
                        returnVal = new StringBuilder(standardPhone).reverse().toString();
                        break;
                    }
                }
            }
        }

        return returnVal;
    }

    /**
     * Contacts with no phone numbers are counted as errors and left out of both maps. Otherwise
     * the first phone that matches a local contact supplies the display name, and the first listed
     * phone is stored as the participant's number; a repeated member id replaces the earlier
     * entry.
     */
    public void addParticipant(MessengerContact messengerContact) {
        Contact contact = null;

        if (messengerContact.getPhoneNumbers() == null || messengerContact.getPhoneNumbers().size() < 1) {
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_error),
                    alraRelApplication.getResources().getString(R.string.k3_unexpected_messenger_contact), messengerContact.getMemberId());
            return;
        }

        for (String phone : messengerContact.getPhoneNumbers()) {
            contact = contactDataSource.getContactByPhone(phone);
            if (contact != null) {
                break;
            }
        }

        if (contact != null) {
            participants.put(messengerContact.getMemberId(), new LayerUser(contact.getDisplayName(), messengerContact.getPhoneNumbers().get(0)));
        } else {
            participants.put(messengerContact.getMemberId(), new LayerUser(messengerContact.getPhoneNumbers().get(0), messengerContact.getPhoneNumbers().get(0)));
        }

        // Every phone is indexed, not only the one that matched a contact.
        populateAlrarelContactPhoneNumberMapping(messengerContact);
    }

    /**
     * Adds entries whose displayed first name contains the filter, case-sensitively, to the
     * caller's map and returns that same map; an empty filter adds every participant.
     */
    @Override
    public Map<String, Atlas.Participant> getParticipants(String filter, Map<String, Atlas.Participant> result) {
        for(Map.Entry<String, LayerUser> participant : participants.entrySet()) {
            String participantFirstName = participant.getValue().getFirstName();
            if(participantFirstName.contains(filter)){
                result.put(participant.getKey(), participant.getValue());
            }
        }
        return result;
    }

    /**
     * Returns null for an unknown id.
     */
    @Override
    public LayerUser getParticipant(String userId) {
        return participants.get(userId);
    }

    public Boolean isParticipantProviderPopulated(){
        return participantProviderPopulated;
    }
}
