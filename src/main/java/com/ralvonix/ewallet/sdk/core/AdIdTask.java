/*
 * Looks up the device's advertising ID on a background thread and hands it, together with the
 * caller's key, to an AdIdCallback on the UI thread. doInBackground delegates to
 * loadAdvertisingId, and its string becomes the argument of onPostExecute, which passes it on to
 * deliverResult. Failures from the three caught Play services exceptions come back as fixed marker
 * strings, and a missing info object or ID comes back as an empty string, so each handled outcome
 * reaches the callback as a non-null value.
 */
package com.ralvonix.ewallet.sdk.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdIdTask extends AsyncTask<Void, String, String> {

    final Context context;
    final DeviceIdHelper.AdIdCallback callback;
    /**
     * Used only to be echoed back to the callback, so a callback shared by several lookups can
     * match each result to its request.
     */
    final String key;

    AdIdTask(Context context, DeviceIdHelper.AdIdCallback callback, String key) {
        this.context = context;
        this.callback = callback;
        this.key = key;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return loadAdvertisingId(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String loadAdvertisingId(Void... voids) {
        String result;
        try {
            // getAdvertisingIdInfo blocks while it talks to Play services, which is why it is
            // called from doInBackground and not on the caller's thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo == null) {
                result = "";
            } else {
                String id = adInfo.getId();
                result = id != null ? id : "";
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play services not available
            result = "GAID_GPSNA";
        } catch (GooglePlayServicesRepairableException e) {
            // Play services not updated
            result = "GAID_GPSR";
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services
            result = "GAID_GPSU";
        }
        return result;
    }

    protected void deliverResult(String result) {
        callback.onAdIdResult(result, key);
    }
}
