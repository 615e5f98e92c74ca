package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InactivePhoneNumber extends JanaApiError {

    public InactivePhoneNumber() {
        messageResId = R.string.inactive_phone_number;
    }
}
