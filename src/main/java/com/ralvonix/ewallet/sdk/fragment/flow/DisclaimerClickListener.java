/*
 * Opens the URL given at construction through DisplayPreferences when clicked, using the owning
 * fragment's activity.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.app.Activity;
import android.view.View;

import com.ralvonix.ewallet.sdk.helper.DisplayPreferences;

class DisclaimerClickListener implements View.OnClickListener {
    final EnterPhoneNumberFragment owner;
    final String url;

    DisclaimerClickListener(EnterPhoneNumberFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getActivity();
        // The open is skipped while the fragment has no activity or its activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            DisplayPreferences.openUrl(activity, url);
        }
    }
}
