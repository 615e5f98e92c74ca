// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Play services base (not
// served at a version that fits). The services here are these stand-ins, which are always present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
