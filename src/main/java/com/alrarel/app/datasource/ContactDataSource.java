/*
 * Reads the device's contacts through the platform contacts provider and turns the rows into
 * Contact objects. getContacts joins three queries: it builds per-contact phone and email maps
 * first, then walks the contacts table and gives each row its mapped values. Phone lookups first
 * use a shared contacts cache when it is populated, then a static memo keyed by the raw number,
 * and only then query the provider, ending in getContactById to build the result. Every query
 * catches SecurityException, so a missing contacts permission yields null or empty results rather
 * than an exception.
 */
package com.alrarel.app.datasource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.util.Pair;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.AndroidVersionManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.mcentcontacts.AlraRelContactsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDataSource {
    private static final String TAG = "CONTACT_DATA_SOURCE";
    private Context context;
    private static AlraRelContactsCache alraRelContactsCache;
    private static AlraRelApplication alraRelApplication;
    // We memoize (Cache the result of an already seen Contact) to speed up a heavy workload of matching
    // contacts to the phone numbers associated with the connections.
    private static HashMap<String, Contact> memoizedContacts = new HashMap<>();

	public ContactDataSource(Context ctx) {
		this.context = ctx;
        // These fields are static but set through this, so each new ContactDataSource replaces the
        // application and cache that every instance sees.
        this.alraRelApplication = (AlraRelApplication) ctx.getApplicationContext();
        this.alraRelContactsCache = new AlraRelContactsCache(alraRelApplication);
	}

    public static interface Query {
        public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        public static final String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        public static final String SELECTION =
                (AndroidVersionManager.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME)
                        + "<>''" + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

        /**
         * Before Honeycomb the thumbnail slot holds _ID, so index 4 then yields the contact id
         * instead of a URI; index 5 reads the display name column named by SORT_ORDER.
         */
        public static final String[] PROJECTION = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                (AndroidVersionManager.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME),
                ContactsContract.Contacts.HAS_PHONE_NUMBER, (AndroidVersionManager.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID),
                SORT_ORDER};

        /**
         * ID through SORT_KEY are positions in PROJECTION and must change together with it.
         */
        public static final int ID = 0;
        public static final int LOOKUP_KEY = 1;
        public static final int DISPLAY_NAME = 2;
        public static final int HAS_PHONE_NUMBER = 3;
        public static final int PHOTO_THUMBNAIL_DATA = 4;
        public static final int SORT_KEY = 5;
        public static final int QUERY_ID = 1;

        public static final Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;
    }

	/**
	 * Return contact totals: contacts with a phone number first, all contacts second,
	 * or null if the contacts can't be read.
	 */
	@SuppressLint("NewApi")
    public Pair<Integer, Integer> getContactTotals() {
		int numPhoneNumbers = 0;
		int numContacts = 0;

        Cursor mProfileCursor = null;
        try {
            // No selection is passed, so Query.SELECTION's filter does not apply and every row the
            // provider returns is counted.
            mProfileCursor = context.getContentResolver().query(  // Ok if it throws SecurityException
                    Query.CONTENT_URI, Query.PROJECTION, // the path and the columns
                    null, // the selection
                    null, // the selection args
                    null // the sort order
            );
        } catch (SecurityException e) {}

		if (mProfileCursor == null) {
			return null;
		}

		mProfileCursor.moveToFirst();
		while(!mProfileCursor.isAfterLast()){

			// Column 3 is HAS_PHONE_NUMBER in PROJECTION; rows with flags 1, 0, 1 give the pair
			// (2, 3).
			Integer hasNumber = mProfileCursor.getInt(3); // has number?
			if(hasNumber>0){
				numPhoneNumbers++;
			}

			numContacts++;
			mProfileCursor.moveToNext();
		}
		mProfileCursor.close();

		return new Pair<>(numPhoneNumbers, numContacts);
	}

    /**
     * Retrieve contacts with phones and or emails
     * @param getPhone include phone numbers and keep only contacts that have one
     * @param getEmail include email addresses
     */
    public List<Contact> getAllContacts(boolean getPhone, boolean getEmail) {
        return getContacts(getPhone, getEmail);
    }

    public void refreshContactsCache(List<Contact> contacts) {
        // Hands the list to the shared cache, which getContactByPhone prefers over provider
        // queries once isPopulated reports true.
        if (alraRelContactsCache != null) {
            alraRelContactsCache.refreshCache(contacts);
        }
    }

    public Contact getContactByPhone(String number) {
        Contact foundContact = null;

        // Use our own internal list of contacts if we have one and it has stuff in it
        if (alraRelContactsCache != null && alraRelContactsCache.isPopulated()) {
            foundContact = alraRelContactsCache.getContactByPhoneNumber(number);
        } else {
            // The memo is used only when the cache is absent or empty. It holds only successful
            // lookups, so a number with no match queries the provider again on every call. Nothing
            // in this class removes entries, and the map is static, so it lasts across instances.
            if (memoizedContacts.containsKey(number)) {
                foundContact = memoizedContacts.get(number);
            } else {
                // Keeps only digits, so "+1 (555) 123-4567" becomes "15551234567". The memo
                // still uses the unstripped number as its key.
                String strippedNumber = number.replaceAll("[^\\d]", "");
                // Only the stripped digits reach the suffix search, so the returned contact's
                // phone number is set to those digits.
                foundContact = getContactByPhoneIgnoringCountryCode(strippedNumber);

                // Once its cached, we use the same indexed value since the phone numbers
                // in a contact list will not change frequently at all
                if (foundContact != null) {
                    memoizedContacts.put(number, foundContact);
                }
            }
        }
        return foundContact;
    }

    /**
     * Returns the list of all Contacts on user's phone.
     *
     * @param withPhone Filters contacts that have phone number
     * @param withEmail Includes email addresses of the contacts
     */
    private List<Contact> getContacts(boolean withPhone, boolean withEmail) {
        Log.w(TAG, "GET CONTACTS CALLED. It is an expensive call");
        List<Contact> contacts = new ArrayList<>();
        Map<String, String> contactIdsToPhoneNumbers = new HashMap<>();
        Map<String, String> contactIdsToEmailAddresses = new HashMap<>();

        // Both maps are built before the contacts walk, so each contact costs map lookups instead
        // of extra queries; a false flag leaves its map empty.
        if (withPhone) {
            contactIdsToPhoneNumbers = getPhoneNumbersMap();
        }

        if (withEmail) {
            contactIdsToEmailAddresses = getEmailAddressesMap();
        }

        Cursor mProfileCursor = null;
        try {
            mProfileCursor = context.getContentResolver().query(  // Ok if it throws SecurityException
                    Query.CONTENT_URI, Query.PROJECTION, // the path and the columns
                    null, // the selection
                    null, // the selection args
                    Query.SORT_ORDER + " ASC" // the sort order
            );
        } catch (SecurityException e) {}

        if (mProfileCursor != null) {
            mProfileCursor.moveToFirst();
            while (!mProfileCursor.isAfterLast()) {
                String phone = "";
                String email = "";

                // A contact id missing from the map gives a null phone instead of the empty
                // default, and the email lookup below behaves the same way.
                if (mProfileCursor.getInt(3) > 0 && withPhone) {
                    String contactId = mProfileCursor.getString(Query.ID);
                    phone = contactIdsToPhoneNumbers.get(contactId);
                }

                if (withEmail) {
                    String contactId = mProfileCursor.getString(Query.ID);
                    email = contactIdsToEmailAddresses.get(contactId);
                }

                Contact.ContactBuilder cb = new Contact.ContactBuilder(mProfileCursor.getString(Query.ID), mProfileCursor.getString(Query.LOOKUP_KEY));
                Contact con = cb.displayName(mProfileCursor.getString(Query.DISPLAY_NAME))
                        .sortKey(mProfileCursor.getString(Query.SORT_KEY))
                        .profilePicUri(mProfileCursor.getString(Query.PHOTO_THUMBNAIL_DATA))
                        .phoneNumber(phone)
                        .emailAddress(email).build();

                // Rows without a display name are dropped before any filtering.
                if (con.getDisplayName() == null) {
                    mProfileCursor.moveToNext();
                    continue;
                }
                // A contact is kept when a non-blank phone was found, when phones were not
                // requested, or when emails were requested. So with both flags true a contact with
                // no phone is still kept, while with only withPhone it is dropped.
                if (withPhone && !Strings.isBlank(phone)) {
                    contacts.add(con);
                } else if (!withPhone) {
                    contacts.add(con);
                } else if (withEmail) {
                    contacts.add(con);
                }
                mProfileCursor.moveToNext();
            }

            mProfileCursor.close();
        }

        return contacts;
    }

    private Map<String, String> getPhoneNumbersMap() {
        Map<String, String> contactIdsToPhoneNumbers = new HashMap<>();

        Cursor mPhoneNumberCursor = null;
        try { // Ok if it throws SecurityException
            mPhoneNumberCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null,
                    null,
                    null);
        } catch (SecurityException e) {}

        if (mPhoneNumberCursor != null) {
            // The map holds one number per contact id: when a contact has several phone rows, the
            // last row the cursor returns overwrites the earlier ones.
            while(mPhoneNumberCursor.moveToNext()) {
                String contactId = mPhoneNumberCursor.getString(0);
                String phoneNumber = mPhoneNumberCursor.getString(1);
                contactIdsToPhoneNumbers.put(contactId, phoneNumber);
            }
            mPhoneNumberCursor.close();
        }

        return contactIdsToPhoneNumbers;
    }

    private Map<String, String> getEmailAddressesMap() {
        Map<String, String> contactIdsToEmailAddresses = new HashMap<>();

        Cursor mEmailAddressCursor = null;
        try { // Ok if it throws SecurityException
            mEmailAddressCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA},
                    null,
                    null,
                    null);
        } catch (SecurityException e) {}

        if (mEmailAddressCursor != null) {
            // As with phones, the last email row for a contact id wins.
            while(mEmailAddressCursor.moveToNext()) {
                String contactId = mEmailAddressCursor.getString(0);
                String emailAddress = mEmailAddressCursor.getString(1);
                contactIdsToEmailAddresses.put(contactId, emailAddress);
            }
            mEmailAddressCursor.close();
        }

        return contactIdsToEmailAddresses;
    }

    /**
     * Matches by suffix: drops the first four characters and asks the provider for phone rows
     * ending with the rest, then accepts a row only if its stored number occurs verbatim inside
     * the given digits. For example, "15551234567" becomes the pattern "%1234567"; a stored
     * "5551234567" is contained in the input and matches, while a stored "555-123-4567" does not
     * end in "1234567" and is not returned. Inputs of four characters or fewer are searched whole.
     */
    public Contact getContactByPhoneIgnoringCountryCode(String phoneNumber) {
        Contact contact = null;
        if (Strings.isBlank(phoneNumber)) return null;
        Cursor mProfileCursor = null;
        Uri lookupUri = ContactsContract.Data.CONTENT_URI;
        String[] mProjection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        String mSelectionClause = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
        String rightSide;
        if (phoneNumber.length() > 4) {
            rightSide = phoneNumber.substring(4);
        } else {
            rightSide = phoneNumber;
        }
        String[] mSelectionArgs = {"%" + rightSide};

        try { // Ok if it throws SecurityException
            mProfileCursor = context.getContentResolver().query(
                    lookupUri, // the path
                    mProjection, // the columns
                    mSelectionClause, // the selection
                    mSelectionArgs, // the selection args
                    null // the sort order
            );
        } catch (SecurityException e) {}
        if (mProfileCursor == null) {
            return contact;
        }
        mProfileCursor.moveToFirst();

        while(!mProfileCursor.isAfterLast()) {

            String numberStr = mProfileCursor.getString(mProfileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The first accepted row wins. getContactById sets no phone on the contact it builds,
            // which is why the input number is set on it afterwards.
            if (phoneNumber.contains(numberStr)) {
                Long cid = mProfileCursor.getLong(mProfileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String id = Long.toString(cid);
                contact = this.getContactById(id);
                break;
            }
            mProfileCursor.moveToNext();
        }
        if (!mProfileCursor.isClosed()) {
            mProfileCursor.close();
        }
        if (contact != null) {
            contact.setPhoneNumber(phoneNumber);
        }
        return contact;
    }

    /**
     * Leaves number matching to the provider's phone lookup URI and uses only the first match's
     * id; the returned contact carries the number exactly as passed in.
     */
    public Contact getContactByPhoneDirect(String phone_number) {
        Contact contact = null;
        if (Strings.isBlank(phone_number)) return null;
        Uri lookupUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
        // Encoding keeps characters such as '+' or '#' inside the single appended path segment.
        Uri mUri = Uri.withAppendedPath(lookupUri, Uri.encode(phone_number));
        Cursor mProfileCursor = null;
        try { // Ok if it throws SecurityException
            mProfileCursor = context.getContentResolver().query(
                    mUri, // the path
                    new String[]{
                            ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.DISPLAY_NAME
                    }, // the columns
                    null, // the selection
                    null, // the selection args
                    null // the sort order
            );
        } catch (SecurityException e) {}
        if (mProfileCursor == null) {
            return contact;
        }
        if (mProfileCursor.moveToFirst()) {
            Long cid = mProfileCursor.getLong(mProfileCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            String id = Long.toString(cid);
            contact = this.getContactById(id);
        }
        if (!mProfileCursor.isClosed()) {
            mProfileCursor.close();
        }
        if (contact != null) {
            contact.setPhoneNumber(phone_number);
        }
        return contact;
    }

    /**
     * Builds the contact from the first row with this id, or returns null when no row matches or
     * contacts can't be read; only id, lookup key, name, sort key and picture are set.
     */
    public Contact getContactById(String contactId) {
        Uri mUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor mProfileCursor = null;
        Contact contact = null;
        try {
            mProfileCursor = context.getContentResolver().query(  // Ok if it throws SecurityException
                    mUri, // the path
                    Query.PROJECTION, // the columns
                    ContactsContract.Contacts._ID + "=?", // the selection
                    new String[]{String.valueOf(contactId)}, // the selection args
                    Query.SORT_ORDER + " ASC" // the sort order
            );
        } catch(SecurityException e) {}


        if (mProfileCursor == null) return contact;
        if (mProfileCursor.moveToFirst()) {
            String rowContactId = mProfileCursor.getString(Query.ID);

            Contact.ContactBuilder cb = new Contact.ContactBuilder(rowContactId);
            contact = cb.lookupKey(mProfileCursor.getString(Query.LOOKUP_KEY))
                    .displayName(mProfileCursor.getString(Query.DISPLAY_NAME))
                    .sortKey(mProfileCursor.getString(Query.SORT_KEY))
                    .profilePicUri(mProfileCursor.getString(Query.PHOTO_THUMBNAIL_DATA)).build();
        }
        mProfileCursor.close();
        return contact;
    }

    /**
     * The contact a contacts-app URI points at, with its first phone number; null when it can't
     * be read.
     */
    public Contact getContactWithUri(Uri contactUri) {
        // Two queries: the URI is resolved to a contact id, then a phone row for that id supplies
        // the number. IllegalArgumentException is also caught, since the provider can reject a URI
        // it does not recognise.
        if (contactUri == null) {
            return null;
        }
        String contactId = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Contact contact = contactId == null ? null : getContactById(contactId);
        if (contact == null) {
            return null;
        }
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // When the contact has several numbers, only the first row is used, in whatever order
            // the provider returns them.
            if (cursor != null && cursor.moveToFirst()) {
                contact.setPhoneNumber(cursor.getString(0));
            }
        } catch (SecurityException e) {
            // The contact is still returned, without a number.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }
}
