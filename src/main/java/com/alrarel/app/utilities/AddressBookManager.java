package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.AddressBookDataSource;
import com.alrarel.app.datasource.ContactDataSource;
import com.alrarel.app.model.Contact;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device address book as the app uses it: a cached list of contacts with phone numbers,
 * lookups by phone number, the synced copy in AddressBookDataSource, and SMS invites.
 */
public class AddressBookManager extends BaseHelper {
    static final long SYNC_INTERVAL_MS = 24L * 60 * 60 * 1000;

    private volatile List<Contact> cachedContacts;
    private final ContactsCache contactsCache;

    public AddressBookManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        contactsCache = new ContactsCache(alraRelApplication);
    }

    public boolean isAddressBookCached() {
        return cachedContacts != null;
    }

    public List<Contact> getCachedAddressBookContacts() {
        List<Contact> contacts = cachedContacts;
        return contacts == null ? new ArrayList<Contact>() : contacts;
    }

    /**
     * Reads the address book in the background; listeners hear ContactsUpdatedEvent (and the
     * phone index's ContactCacheUpdated) when the list is ready.
     */
    public void cacheContacts() {
        ThreadPoolUtils.createWorkerTask("address_book_cache_contacts", new Runnable() {
            @Override
            public void run() {
                loadContacts();
            }
        });
    }

    public void refreshContactsCache() {
        cacheContacts();
    }

    /**
     * forceRefresh false keeps a list already cached.
     */
    public void refreshContactsCache(boolean forceRefresh) {
        if (forceRefresh || !isAddressBookCached()) {
            cacheContacts();
        }
    }

    private void loadContacts() {
        ContactDataSource contactDataSource = alraRelApplication.getContactsDataSource();
        List<Contact> contacts = contactDataSource.getAllContacts(true, false);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        cachedContacts = Collections.unmodifiableList(contacts);
        contactDataSource.refreshContactsCache(contacts);
        contactsCache.refreshCache(contacts);
        ThreadPoolUtils.startMainThreadTask(new Runnable() {
            @Override
            public void run() {
                alraRelApplication.getBus().post(new OttoEvents.ContactsUpdatedEvent());
            }
        });
    }

    public Contact getContactByPhone(String phoneNumber) {
        if (Strings.isBlank(phoneNumber)) {
            return null;
        }
        return alraRelApplication.getContactsDataSource().getContactByPhone(phoneNumber);
    }

    /**
     * A contact whose number ends like the given digits: from the cached list first, then from the
     * address book.
     */
    public Contact getContactFromPhone(String phoneNumber) {
        String digits = Strings.stripNonNumericChars(phoneNumber);
        if (Strings.isBlank(digits)) {
            return null;
        }
        for (Contact contact : getCachedAddressBookContacts()) {
            String contactDigits = Strings.stripNonNumericChars(contact.getPhoneNumber());
            if (!Strings.isBlank(contactDigits) && (contactDigits.endsWith(digits) || digits.endsWith(contactDigits))) {
                return contact;
            }
        }
        return getContactByPhone(digits);
    }

    /**
     * Copies the device's contacts into the synced address book, then refreshes the cache. Unless
     * forced, it runs at most once a day.
     */
    public void pullContacts(final boolean force) {
        long lastSync = sharedPreferences.getLong(SharedPreferenceKeys.ADDRESS_BOOK_LAST_SYNC_AT, 0L);
        if (!force && System.currentTimeMillis() - lastSync < SYNC_INTERVAL_MS) {
            return;
        }
        ThreadPoolUtils.createWorkerTask("address_book_pull_contacts", new Runnable() {
            @Override
            public void run() {
                List<Contact> contacts = alraRelApplication.getContactsDataSource().getAllContacts(true, false);
                AddressBookDataSource addressBookDataSource = alraRelApplication.getAddressBookDataSource();
                if (contacts != null && addressBookDataSource != null) {
                    addressBookDataSource.saveNewContacts(contacts);
                }
                sharedPreferences.edit().putLong(SharedPreferenceKeys.ADDRESS_BOOK_LAST_SYNC_AT, System.currentTimeMillis()).apply();
                loadContacts();
            }
        });
    }

    public void saveNewContact(Contact contact) {
        AddressBookDataSource addressBookDataSource = alraRelApplication.getAddressBookDataSource();
        if (contact != null && addressBookDataSource != null) {
            addressBookDataSource.save(contact);
        }
    }

    /**
     * Opens the SMS app with the message ready for the number.
     */
    public void searchSMSActionSendIntents(String phoneNumber, String message, Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Strings.nullToEmpty(phoneNumber)));
        intent.putExtra("sms_body", message);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Strings.nullToEmpty(phoneNumber)));
            view.putExtra("sms_body", message);
            try {
                activity.startActivity(view);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
