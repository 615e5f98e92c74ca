/*
 * Adapts a name and phone number to the messaging library's participant interface, showing the
 * phone number when no first name is given and always reporting an empty last name.
 */
package com.alrarel.app.utilities.messenger;

import com.calroto.atlas.Atlas;

public class LayerUser implements Atlas.Participant {
    String firstName;
    String phoneNumber;

    public LayerUser(String firstName, String phoneNumber) {
        this.firstName = firstName;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getFirstName() {
        if (firstName != null) {
            return firstName;
        }

        return phoneNumber;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
