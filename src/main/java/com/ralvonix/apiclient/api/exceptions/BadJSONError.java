package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class BadJSONError extends JanaApiError {

    public BadJSONError() {
        messageResId = R.string.bad_json_error;
    }
}
