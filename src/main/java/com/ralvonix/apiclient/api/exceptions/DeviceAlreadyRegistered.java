package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class DeviceAlreadyRegistered extends JanaApiError {

    public DeviceAlreadyRegistered() {
        messageResId = R.string.device_already_registered;
    }
}
