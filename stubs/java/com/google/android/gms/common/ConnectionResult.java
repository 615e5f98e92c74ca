// Stand-in for com.google.android.gms.common.ConnectionResult of Play services base (not served at
// a version that fits).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
