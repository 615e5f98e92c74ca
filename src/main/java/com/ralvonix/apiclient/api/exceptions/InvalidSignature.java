package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidSignature extends JanaApiError {

    public InvalidSignature() {
        messageResId = R.string.invalid_signature;
    }
}
