/*
 * Handles taps on the resend button by sending a LoginRequest again for the fragment's stored
 * phone number, with the device's country and language codes. It acts only when a number has been
 * set, the fragment has a context and ApiClientProvider returns a client. The request runs
 * asynchronously with ResendSuccessListener and ResendFailureListener as its callbacks.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.LoginRequest;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;

class ResendClickListener implements View.OnClickListener {
    final ConfirmPhoneFragment fragment;

    ResendClickListener(ConfirmPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.phoneNumber != null) {
            Context context = fragment.getContext();
            if (context != null) {
                JanaApiClient sdkClient = ApiClientProvider.getClient(context);
                if (sdkClient != null) {
                    // The toast appears before the request runs, whatever its outcome.
                    Toast.makeText(context, R.string.confirmation_code_sent, Toast.LENGTH_LONG).show();
                    sdkClient.executeAsync(
                            new LoginRequest(fragment.phoneNumber, CountryHelper.getCountryCode(context), CountryHelper.getLanguageCode(context)),
                            new ResendSuccessListener(this),
                            new ResendFailureListener(this)
                    );
                }
            }
        }
    }
}
