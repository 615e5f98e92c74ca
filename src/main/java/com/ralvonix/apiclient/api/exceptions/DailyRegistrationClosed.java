package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class DailyRegistrationClosed extends JanaApiError {

    public DailyRegistrationClosed() {
        messageResId = R.string.daily_registration_closed;
    }
}
