// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver (play-services-gcm is
// not served here). A plain stand-in: like the library's, it is a wakeful broadcast receiver, so
// subclasses get startWakefulService/completeWakefulIntent; its own handling passes nothing on.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
