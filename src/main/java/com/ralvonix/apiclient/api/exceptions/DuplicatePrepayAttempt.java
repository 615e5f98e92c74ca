package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class DuplicatePrepayAttempt extends JanaApiError {

    public DuplicatePrepayAttempt() {
        messageResId = R.string.duplicate_prepay_attempt;
    }
}
