package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidConfirmationCode extends JanaApiError {

    public InvalidConfirmationCode() {
        messageResId = R.string.invalid_confirmation_code;
    }
}
