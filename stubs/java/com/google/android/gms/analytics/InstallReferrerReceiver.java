// Stand-in for com.google.android.gms.analytics.InstallReferrerReceiver of Play services analytics
// (not served at a version that fits): takes the install-referrer broadcast. Records and sends
// nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
