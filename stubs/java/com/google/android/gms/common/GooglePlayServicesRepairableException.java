// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (play-services-basement is not served here): thrown when Play services need an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
