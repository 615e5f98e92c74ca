package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class OneDeviceIDPerUserException extends JanaApiError {

    public OneDeviceIDPerUserException() {
        messageResId = R.string.one_device_per_user;
    }
}
