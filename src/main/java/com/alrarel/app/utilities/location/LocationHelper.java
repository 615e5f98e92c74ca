package com.alrarel.app.utilities.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.api.common.SaveLocation;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reports the device's last known location (with its reverse-geocoded address when available)
 * once per API session and at most once a day. It only reads a location the system already has,
 * and only when the member has granted location access; it never asks for it.
 */
public class LocationHelper extends BaseHelper {
    static final long MIN_LOOKUP_INTERVAL_MS = 24L * 60 * 60 * 1000;

    private Activity activity;

    public LocationHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUp(Activity activity) {
        this.activity = activity;
    }

    public void lookupLocationData() {
        Context context = activity != null ? activity : alraRelApplication;
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        sharedPreferences.edit().putBoolean(SharedPreferenceKeys.LOCATION_PERMISSION_MISSING, !granted).apply();
        if (!granted || client == null) {
            return;
        }

        final String sessionId = client.getSessionId();
        long now = System.currentTimeMillis();
        long lastLookup = sharedPreferences.getLong(SharedPreferenceKeys.LAST_LOCATION_TIMESTAMP, 0L);
        String lastSession = sharedPreferences.getString(SharedPreferenceKeys.LAST_SESSION_LOCATION_UPDATE, null);
        if (Strings.isBlank(sessionId) || sessionId.equals(lastSession) || now - lastLookup < MIN_LOOKUP_INTERVAL_MS) {
            return;
        }

        final Location location = getLastKnownLocation();
        if (location == null) {
            return;
        }
        sharedPreferences.edit()
                .putLong(SharedPreferenceKeys.LAST_LOCATION_TIMESTAMP, now)
                .putString(SharedPreferenceKeys.LAST_SESSION_LOCATION_UPDATE, sessionId)
                .apply();

        // The geocoder may go to the network, so the report is built off the main thread.
        ThreadPoolUtils.createWorkerTask("record_location", new Runnable() {
            @Override
            public void run() {
                Address address = null;
                String error = null;
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = new Geocoder(alraRelApplication, Locale.ENGLISH)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            address = addresses.get(0);
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        error = e.getClass().getSimpleName();
                    }
                }
                alraRelApplication.logAndHandleAPIRequest(new AlraRelRequest<>(
                        new SaveLocation(location.getLatitude(), location.getLongitude(), address, error)));
            }
        });
    }

    /**
     * The most recent fix any provider holds, or null.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) alraRelApplication.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best;
    }
}
