package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class OnePhoneNumberPerUserException extends JanaApiError {

    public OnePhoneNumberPerUserException() {
        messageResId = R.string.one_phone_number_per_user;
    }
}
