package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidCountry extends JanaApiError {

    public InvalidCountry() {
        messageResId = R.string.invalid_country;
    }
}
