/*
 * Lazily builds one shared API client from endpoint parts in resources, the device's Android ID
 * and an app identifier derived from the stored host app ID. getClient uses double-checked locking
 * on the volatile field, so concurrent first callers create at most one client and later calls
 * return it without locking. A null context or an endpoint that fails URI validation yields null
 * and leaves the field unset, so a later call tries again.
 */
package com.ralvonix.ewallet.sdk.core;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

// Creates a single JanaApiClient instance per process
public class ApiClientProvider {

    public static final String TAG = ApiClientProvider.class.getSimpleName();

    /**
     * volatile so that a thread seeing a non-null value also sees the fully built client published
     * inside the synchronized block.
     */
    private static volatile JanaApiClient client;

    /**
     * Read only when the client is created; changing it after the first successful getClient has
     * no effect on the cached instance.
     */
    private static boolean sandbox = false;

    public static JanaApiClient getClient(Context context) {
        if (client == null) {
            synchronized (ApiClientProvider.class) {
                if (client == null) {
                    if (context == null) {
                        return null;
                    }
                    String baseUrl = buildBaseUrl(context);
                    if (baseUrl == null) {
                        return null;
                    }
                    String androidId = DeviceIdHelper.getAndroidId(context);
                    String hostAppId = SessionHelper.getHostAppId(context);
                    String appId;
                    // Example: host app ID "shop" gives "ewallet_sdk.shop", while a null or
                    // whitespace-only ID gives plain "ewallet_sdk". Locale.ENGLISH keeps the
                    // formatting independent of the device locale.
                    if (FormatUtils.isBlank(hostAppId)) {
                        appId = "ewallet_sdk";
                    } else {
                        appId = String.format(Locale.ENGLISH, "%s.%s", "ewallet_sdk",
                                hostAppId);
                    }
                    client = JanaApiClient.create(baseUrl, androidId, appId,
                            151, sandbox, context);
                }
            }
        }
        return client;
    }

    public static String buildBaseUrl(Context context) {
        String baseUrl = null;
        try {
            // The seven-argument URI constructor takes scheme, user info, host, port, path, query
            // and fragment and quotes illegal characters; the ewallet_api_fragment string fills
            // the path slot, and the user info, query and fragment slots are null.
            URI baseUri = new URI(context.getString(R.string.ewallet_api_scheme), null,
                    context.getString(R.string.ewallet_api_host),
                    context.getResources().getInteger(R.integer.ewallet_api_port),
                    context.getString(R.string.ewallet_api_fragment), null, null);
            baseUrl = baseUri.toString();
        } catch (URISyntaxException use) {
            // A malformed component is logged and null is returned, which getClient treats as
            // having no client.
            Log.e(TAG, use.getMessage(), use);
        }
        return baseUrl;
    }
}
