/*
 * Keeps a list of top apps cached in shared preferences as a JSON array and tells the top-apps
 * widget to redraw from it. refreshTopAppsCache runs on a worker task. It checks that a member id
 * and auth token exist, then compares the cache age with an interval: 15 minutes while no list is
 * cached, two hours once one is. When the cache is stale, updateAppLauncherWidget sends the
 * top-apps request. On success, cacheData stores the list and the current time under
 * member-personalised keys, and then updateWidget broadcasts a redraw. getTopAppsForWidget parses
 * the cached JSON back into a list.
 */
package com.alrarel.app.utilities.widgets.topapps;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.widgets.topapps.TopAppsWidgetProvider;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetTopApps;
import com.alrarel.client.api.member.GetTopAppsResponse;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopAppsWidgetHelper {

    /**
     * 1000 * 60 * 15 = 900,000 ms; this interval is used while nothing is cached.
     */
    public static final long FIFTEEN_MINUTES_IN_MILLI = 1000 * 60 * 15;

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; this interval is used once a non-blank list is cached.
     */
    private static final long TWO_HOURS_IN_MILLI = 2 * 60 * 60 * 1000;

    public static String TAG = "AppLauncherWidgetHelper";

    private SharedPreferences sharedPreferences;

    private AlraRelApplication alraRelApplication;

    public TopAppsWidgetHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    /**
     * Returns at once if no instance of the widget is placed. Without an auth token, no request is
     * made and the widget is redrawn only when setUpdateIntent is true. Otherwise the request is
     * sent and handled by callbacks, so this method returns before the cache is written.
     */
    public void updateAppLauncherWidget(final boolean setUpdateIntent) {
        if (!isWidgetPresent())
            return;

        final SharedPreferences sp = sharedPreferences;
        String authToken = sp.getString("com.alrarel.app.auth_token", "");
        if (Strings.isBlank(authToken)) {
            if (setUpdateIntent)
                updateWidget();
        } else {

            GetTopApps apiRequest = new GetTopApps(sp.getString("com.alrarel.app.id", ""));

            AlraRelRequest<GetTopApps> request = new AlraRelRequest<GetTopApps>(apiRequest,
                    new AlraRelResponse.ResponseCallback() {

                        @Override
                        public void onResponse(AlraRelResponse response) {
                            GetTopAppsResponse apiResponse = (GetTopAppsResponse) response.getApiResponse();
                            // The refreshing flag is cleared on success here and on error below,
                            // so both outcomes reset it.
                            alraRelApplication.getSharedPreferences().edit().putBoolean("com.alrarel.apprefreshing_top_apps_widget", false).apply();
                            List<String> apps = apiResponse.getTopApps();
                            cacheData(setUpdateIntent, apps);
                        }
                    }, new AlraRelResponse.ErrorResponseCallback() {

                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            alraRelApplication.getSharedPreferences().edit().putBoolean("com.alrarel.apprefreshing_top_apps_widget", false).apply();
                        }
                    });

            alraRelApplication.logAndHandleAPIRequest(request);
        }
    }

    /**
     * Writing the current time with the list restarts the age check in refreshTopAppsCache. The
     * list and the time go into a single editor, so they are applied together.
     */
    private void cacheData(boolean setUpdateIntent, List<String> apps) {
        String result = new JSONArray(apps).toString();
        sharedPreferences.edit().putString(SharedPreferenceManager.personalizedPrefKey("com.alrarel.appcached_top_apps"), result).putLong(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.appnew_widget_top_apps_cache_time"), System.currentTimeMillis()).apply();
        // A usage count is recorded only when a redraw is requested. An empty result counts as "no
        // top apps", and otherwise the count includes the number of apps. The widget is redrawn
        // after the data is stored, so it reads the new list.
        if (setUpdateIntent) {
            if (apps.isEmpty()) {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_new_kraken_widget),
                        alraRelApplication.getString(R.string.k3_new_kraken_widget_no_top_apps));
            }
            else {
                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_new_kraken_widget),
                        alraRelApplication.getString(R.string.k3_new_kraken_widget_top_apps_updated), Integer.toString(apps.size()));
            }
            updateWidget();
        }
    }

    // Refresh sooner while nothing has been cached yet
    private long getUpdateInterval() {
        String cachedData = alraRelApplication.getSharedPreferences().getString(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.appcached_top_apps"), "");
        return (Strings.isBlank(cachedData) ? FIFTEEN_MINUTES_IN_MILLI : TWO_HOURS_IN_MILLI);
    }

    public void refreshTopAppsCache(final boolean setUpdateIntent) {

        // The preference reads and the request trigger run on a worker task rather than on the
        // caller's thread.
        ThreadPoolUtils.createWorkerTask("refresh_top_apps_cache", new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = alraRelApplication.getSharedPreferences();
                String memberId = sp.getString("com.alrarel.app.id", "");
                String authToken = sp.getString("com.alrarel.app.auth_token", "");
                if (Strings.isBlank(memberId) || Strings.isBlank(authToken))
                    return;
                // The default of 0 makes a cache time that was never written look very old, so the
                // first refresh always fetches.
                long cachedTime = sp.getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.appnew_widget_top_apps_cache_time"), 0);
                long updateThreshold = getUpdateInterval();

                // Example: with a list cached 3,600,000 ms ago, 3,600,000 < 7,200,000, so there is
                // no fetch, only a redraw if one was requested. If no list is cached, the same age
                // is at least 900,000 and a fetch starts.
                if ((System.currentTimeMillis() - cachedTime) >= updateThreshold)
                    updateAppLauncherWidget(setUpdateIntent);
                else if (setUpdateIntent)
                    updateWidget();
            }
        });
    }

    public void clearTopAppsCache() {
        // Writes an empty string to the cache key as given here, then redraws.
        alraRelApplication.getSharedPreferences().edit().putString("com.alrarel.appcached_top_apps", "").apply();
        updateWidget();
    }

    public void updateWidget() {
        // The update broadcast targets the provider class and carries the ids of every placed
        // instance, so each one is redrawn.
        Intent updateIntent = new Intent(alraRelApplication, TopAppsWidgetProvider.getPlaceholderClass());
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(alraRelApplication).getAppWidgetIds(
                new ComponentName(alraRelApplication, TopAppsWidgetProvider.getPlaceholderClass()));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        alraRelApplication.sendBroadcast(updateIntent);
    }

    /**
     * Returns a new mutable list on every call. A blank cache gives an empty list. If the JSON is
     * malformed, the exception is swallowed and the list keeps any entries read before the
     * failure.
     */
    public List<String> getTopAppsForWidget() {
        List<String> topApps;
        String cachedData = alraRelApplication.getSharedPreferences().getString(
                SharedPreferenceManager.personalizedPrefKey("com.alrarel.appcached_top_apps"), "");

        if (Strings.isBlank(cachedData))
            topApps = new ArrayList<>();

        else {
            topApps = new ArrayList<>();
            try {
                JSONArray arr = new JSONArray(cachedData);
                for (int i = 0; i < arr.length(); i++)
                    topApps.add(arr.getString(i));
            } catch (JSONException e) {

            }
        }

        return topApps;
    }

    private boolean isWidgetPresent() {
        // True when at least one instance of the provider's widget is placed.
        int[] ids = AppWidgetManager.getInstance(alraRelApplication).getAppWidgetIds(
                new ComponentName(alraRelApplication, TopAppsWidgetProvider.getPlaceholderClass()));
        return (ids.length > 0);
    }
}
