package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class AccountAlreadyExists extends JanaApiError {

    public AccountAlreadyExists() {
        messageResId = R.string.account_already_exists;
    }
}
