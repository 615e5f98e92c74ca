/*
 * Keeps the operator and circle lists as flat JSON strings in preferences, with a millisecond
 * timestamp of the last save, and answers fetchOperators either from that cache or from the
 * server. A cache hit calls the callback at once on the calling thread. A miss sends an
 * OperatorGetRequest through the API client. OperatorFetchResponseHandler then stores the new maps
 * and timestamp, and the response and error handlers post the result to the main thread through
 * the Operator*Task runnables. Each call ends in exactly one onSuccess or onError, unless the
 * client never calls either handler back.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.request.operator.OperatorGetRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorCache {
    /**
     * Package-visible so the fetch handlers log under the same tag.
     */
    static final String TAG = OperatorCache.class.getSimpleName();

    /**
     * Returns null when nothing is stored or the stored JSON can't be parsed.
     */
    public static Map getOperators(Context context) {
        String json = PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATORS");
        return parseOperatorMap(json);
    }

    public static Map getOperatorCircles(Context context) {
        String json = PrefsHelper.getString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATOR_CIRCLES");
        return parseOperatorMap(json);
    }

    /**
     * Copies each top-level key of a flat JSON object into a HashMap, e.g. {"a":"X","b":"Y"}
     * becomes {a=X, b=Y}. A stored {} gives an empty map, not null, so callers must check size as
     * well.
     */
    private static Map parseOperatorMap(String json) {
        if (FormatUtils.isBlank(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            Map map = new HashMap();
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Overwrites the previous cached list; the timestamp is saved separately through
     * saveOperatorsCachedAt.
     */
    static void saveOperators(Context context, Map map) {
        String json = new JSONObject(map).toString();
        PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATORS", json);
    }

    static void saveOperatorCircles(Context context, Map map) {
        String json = new JSONObject(map).toString();
        PrefsHelper.putString(context, "com.ralvonix.ewallet.sdk.CACHED_OPERATOR_CIRCLES", json);
    }

    public static long getOperatorsCachedAt(Context context) {
        return PrefsHelper.getLong(context, "com.ralvonix.ewallet.sdk.OPERATORS_CACHED_AT");
    }

    static void saveOperatorsCachedAt(Context context, long timestamp) {
        PrefsHelper.putLong(context, "com.ralvonix.ewallet.sdk.OPERATORS_CACHED_AT", timestamp);
    }

    public static void fetchOperators(Context context, String phoneNumber, OperatorsCallback callback) {
        // 259200000 ms is 72 hours, so a list cached at T is reused until T+72h, and only when no
        // phone number is given. A non-blank number always goes to the server.
        if ((Clock.getInstance().currentTimeMillis() - getOperatorsCachedAt(context)) < 259200000L
                && FormatUtils.isBlank(phoneNumber)) {
            // cached operators are recent enough and no phone number was given
            Map operators = getOperators(context);
            Map circles = getOperatorCircles(context);
            // Circles may be empty, but an empty operators map counts as a miss and falls through
            // to the network.
            if ((operators != null) && (circles != null) && (operators.size() > 0)) {
                // cached operators and circles are available
                callback.onSuccess(operators, circles, null, null);
                return;
            }
        }

        // cache is stale or empty, or a phone number was given, so fetch from the server
        JanaApiClient client = ApiClientProvider.getClient(context);
        // With no API client, onError runs synchronously on the caller's thread, not posted to the
        // main thread.
        if (client == null) {
            callback.onError();
        } else {
            String countryCode = CountryHelper.getCountryCode(context);
            String language = CountryHelper.getLanguageCode(context);
            // The response handler saves the cache before posting onSuccess; the error handler
            // only posts onError.
            client.executeAsync(
                    new OperatorGetRequest(countryCode, language, phoneNumber),
                    new OperatorFetchResponseHandler(callback, context),
                    new OperatorFetchErrorHandler(callback));
        }
    }

    public interface OperatorsCallback {
        void onSuccess(Map operators, Map circles, String operatorId, String circleId);
        void onError();
    }
}
