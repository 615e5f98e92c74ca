/*
 * Builds an account's settings from a JSON object: a few optional strings, phone and email
 * contacts split into confirmed and unconfirmed lists, and an optional subscriptions object. Each
 * contact gets its status set from the JSON block it was read from. The query methods work only on
 * these stored lists. Operator detection and the primary phone look at confirmed phones only,
 * while the primary email scans confirmed addresses and then unconfirmed ones.
 */
package com.alrarel.client.model;

import com.alrarel.client.model.contacts.Contact;
import com.alrarel.client.model.contacts.EmailAddress;
import com.alrarel.client.model.contacts.PhoneNumber;
import com.alrarel.client.model.contacts.Subscriptions;
import com.alrarel.client.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings {

    /**
     * The four contact lists start empty and are never reassigned, so they are empty rather than
     * null when the JSON omits a block. The getters return these same list objects, so a caller's
     * edits show up here.
     */
    List<PhoneNumber> confirmedPhones = new ArrayList<PhoneNumber>(), unconfirmedPhones = new ArrayList<PhoneNumber>();
    List<EmailAddress> confirmedEmailAddresses = new ArrayList<EmailAddress>(), unconfirmedEmailAddresses = new ArrayList<EmailAddress>();
    /**
     * Each string stays null when its key is missing or holds JSON null.
     */
    String language, languageDisplay, country, countryDisplay, name;
    Subscriptions subscriptions;

    public AccountSettings(JSONObject data) throws JSONException {
        // A JSONException from any read, including those inside the PhoneNumber, EmailAddress and
        // Subscriptions constructors, is caught at the end of this block. Parsing then stops at
        // the first bad value, and fields set before it keep their values.
        try {

            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // leaves the field unset.
            if(!data.isNull("language"))
                this.language = data.getString("language");

            if(!data.isNull("language_display"))
                this.languageDisplay = data.getString("language_display");

            if(!data.isNull("country"))
                this.country = data.getString("country");

            if(!data.isNull("country_display"))
                this.countryDisplay = data.getString("country_display");

            if(!data.isNull("member_name"))
                this.name = data.getString("member_name");

            if(!data.isNull("confirmed_contacts")) {

                JSONObject confirmed_contacts = data.getJSONObject("confirmed_contacts");

                if(!confirmed_contacts.isNull("phone_numbers")) {

                    JSONArray phone_numbers = confirmed_contacts.getJSONArray("phone_numbers");

                    for(int i = 0; i < phone_numbers.length(); i++) {
                        PhoneNumber phone = new PhoneNumber(phone_numbers.getJSONObject(i));
                        // Status is assigned after construction from the block the entry came
                        // from, so every contact in confirmedPhones reports CONFIRMED.
                        phone.setStatus(Contact.Status.CONFIRMED);
                        confirmedPhones.add(phone);
                    }
                }

                if(!confirmed_contacts.isNull("emails")) {
                    JSONArray emails = confirmed_contacts.getJSONArray("emails");

                    for(int i = 0; i < emails.length(); i++) {
                        EmailAddress email = new EmailAddress(emails.getJSONObject(i));
                        email.setStatus(Contact.Status.CONFIRMED);
                        confirmedEmailAddresses.add(email);
                    }
                }
            }

            if(!data.isNull("unconfirmed_contacts")) {

                JSONObject unconfirmed_contacts = data.getJSONObject("unconfirmed_contacts");

                if(!unconfirmed_contacts.isNull("phone_numbers")) {

                    JSONArray phone_numbers = unconfirmed_contacts.getJSONArray("phone_numbers");

                    for(int i = 0; i < phone_numbers.length(); i++) {
                        PhoneNumber phone = new PhoneNumber(phone_numbers.getJSONObject(i));
                        // Same as the confirmed loop, but these entries are marked UNCONFIRMED and
                        // go to the unconfirmed list.
                        phone.setStatus(Contact.Status.UNCONFIRMED);
                        unconfirmedPhones.add(phone);
                    }
                }

                if(!unconfirmed_contacts.isNull("emails")) {
                    JSONArray emails = unconfirmed_contacts.getJSONArray("emails");

                    for(int i = 0; i < emails.length(); i++) {
                        EmailAddress email = new EmailAddress(emails.getJSONObject(i));
                        email.setStatus(Contact.Status.UNCONFIRMED);
                        unconfirmedEmailAddresses.add(email);
                    }
                }
            }

            // Unlike the contact lists, subscriptions stays null when the key is absent, so
            // callers of getSubscriptions must handle null.
            if(!data.isNull("subscriptions")) {
                subscriptions = new Subscriptions(data.getJSONObject("subscriptions"));
            }

        } catch (JSONException e) {}
    }

    public String getCountry() {
        return country;
    }

    public String getCountryDisplay() {
        return countryDisplay;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageDisplay() {
        return languageDisplay;
    }

    public String getName() {
        return name;
    }

    public List<PhoneNumber> getConfirmedPhones() {
        return confirmedPhones;
    }

    public List<PhoneNumber> getUnconfirmedPhones() {
        return unconfirmedPhones;
    }

    public List<EmailAddress> getConfirmedEmailAddresses() {
        return confirmedEmailAddresses;
    }

    public List<EmailAddress> getUnconfirmedEmailAddresses() {
        return unconfirmedEmailAddresses;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    /**
     * Returns true at the first confirmed phone with brand data. Unconfirmed phones are never
     * checked, and the result is false when there are no confirmed phones.
     */
    public boolean hasOperatorSet() {

        boolean hasOperatorSet = false;

        for(PhoneNumber confirmedPhone : confirmedPhones) {
            if(confirmedPhone.hasBrandData()) {
                hasOperatorSet = true;
                break;
            }
        }

        return hasOperatorSet;
    }

    /**
     * Returns the first confirmed phone, in JSON array order, that is flagged primary and has a
     * non-blank number. Returns null if none qualifies.
     */
    public String getPrimaryPhoneNumber() {

        String primaryNumber = null;

        for(PhoneNumber confirmedPhone : confirmedPhones) {
            String phoneNumber = confirmedPhone.getNumber();
            if(!Strings.isBlank(phoneNumber) && confirmedPhone.getPrimary()) {
                primaryNumber = phoneNumber;
                break;
            }
        }

        return primaryNumber;
    }

    /**
     * Confirmed addresses are copied ahead of unconfirmed ones, so a primary confirmed address
     * wins. For example, with a primary unconfirmed "b" and a primary confirmed "a", the result is
     * "a". Blank addresses are skipped, and the result is null when nothing matches.
     */
    public String getPrimaryEmail() {
        List<EmailAddress> allEmails = new ArrayList<EmailAddress>();

        allEmails.addAll(confirmedEmailAddresses);
        allEmails.addAll(unconfirmedEmailAddresses);

        String primaryEmail = null;

        for (EmailAddress emailAddress : allEmails) {
            String address = emailAddress.getAddress();
            if (!Strings.isBlank(address) && emailAddress.getPrimary()) {
                primaryEmail = address;
                break;
            }
        }

        return primaryEmail;
    }

    /**
     * Builds a new list on each call, in stored order, leaving out blank addresses.
     */
    public List<String> getConfirmedEmailStrings() {
        ArrayList<String> emails = new ArrayList<String>();

        for (EmailAddress emailAddress : confirmedEmailAddresses) {
            String address = emailAddress.getAddress();
            if (!Strings.isBlank(address)) {
                emails.add(address);
            }
        }

        return emails;
    }

    /**
     * Counts entries regardless of content, so this can be true while getPrimaryEmail returns
     * null.
     */
    public boolean hasEmails() {
        return !confirmedEmailAddresses.isEmpty() || !unconfirmedEmailAddresses.isEmpty();
    }
}
