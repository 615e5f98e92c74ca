package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class PhoneNumberAlreadyRegistered extends JanaApiError {

    public PhoneNumberAlreadyRegistered() {
        messageResId = R.string.phone_number_already_registered;
    }
}
