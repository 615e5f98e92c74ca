/*
 * Carries a contact type and contact value, read either from a JSON reply (name, contact_type,
 * contact) or from two strings passed directly.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;
import com.alrarel.client.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class DuplicateMemberContact extends AlraRelError {
    private String contactType;
    private String contact;

    /**
     * Sets no message id, so this instance keeps the generic client error message.
     */
    public DuplicateMemberContact() {}

    public DuplicateMemberContact(Object errorObject) {
        setMessageId(R.string.duplicate_member_contact);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject errorObj = (JSONObject)errorObject;

            // Keys are read in order; a failure on one keeps the values read before it and drops
            // the rest.
            try {
                if (errorObj.has("name")) {
                    setErrorType(errorObj.getString("name"));
                }

                if (errorObj.has("contact_type")) {
                    this.contactType = errorObj.getString("contact_type");
                }

                if (errorObj.has("contact")) {
                    this.contact = errorObj.getString("contact");
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }

    public DuplicateMemberContact(String contactType, String contact) {
        setMessageId(R.string.duplicate_member_contact);
        // Blank values are skipped and the field stays null, so getContactType and getContact
        // return null rather than blank text.
        if (!Strings.isBlank(contactType)) {
            this.contactType = contactType;
        }

        if(!Strings.isBlank(contact)) {
            this.contact = contact;
        }
    }

    public String getContactType() {
        return this.contactType;
    }

    public String getContact() {
        return this.contact;
    }
}
