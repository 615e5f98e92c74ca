package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidAppVersionException extends JanaApiError {

    public InvalidAppVersionException() {
        messageResId = R.string.invalid_app_version;
    }
}
