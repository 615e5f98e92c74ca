package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class DeviceNotFound extends JanaApiError {

    public DeviceNotFound() {
        messageResId = R.string.device_not_found;
    }
}
