/*
 * Drives a home-screen widget that shows a grid of the user's top apps, or a sign-in or "no apps"
 * message, and turns taps on it back into actions. updateWidget renders every widget id: it picks
 * a layout by row count, fills up to sixteen slots through formatTopApps and formatTopApp, and
 * attaches broadcast PendingIntents aimed at getPlaceholderClass. Those broadcasts return through
 * onReceive, which dispatches on the action to launch a package, open the home or splash screen,
 * or refresh. Refresh and render share one SharedPreferences flag: REFRESH_ACTION sets it,
 * updateWidget reads it to choose the progress view, and onDisabled removes it. Nearly every path
 * also records a count event through the app's client.
 */
package com.alrarel.app.utilities.widgets.topapps;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.widgets.AlraRelWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class TopAppsWidgetProvider extends AlraRelWidgetProvider {
    /**
     * Action strings placed on the widget's own broadcast intents; onReceive switches on them, so
     * a rename must match in both places.
     */
    public static final String REFRESH_ACTION = "applauncherwidget.REFRESH_ACTION";
    public static final String OPEN_APP_ACTION = "applauncherwidget.OPEN_APP_ACTION";
    public static final String LAUNCH_ACTION = "applauncherwidget.LAUNCH_ACTION";
    public static final String SIGN_IN_ACTION = "applauncherwidget.SIGN_IN_ACTION";
    /**
     * Extra key for the int array of widget ids that a refresh broadcast carries back to onUpdate.
     */
    public static final String WIDGET_IDS_KEY = "top_apps_widget_ids";
    /**
     * Extra key for the package id of the tapped slot, read back in the LAUNCH_ACTION case.
     */
    public static final String PACKAGE_ID = "applauncherwidget.PACKAGE_ID";

    /**
     * Number of slots formatTopApps walks; its switch handles only indices 0 to 15, so raising
     * this adds no visible slots.
     */
    int MAX_TOP_APPS = 16;
    private int DEFAULT_NUM_ROWS = 3;

    @Override
    public void onEnabled(Context context) {
        // The base class runs first, then one count event is recorded when the first widget of
        // this provider appears.
        super.onEnabled(context);
        AlraRelApplication app = (AlraRelApplication)context.getApplicationContext();
        app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_added));
    }

    @Override
    public void onDisabled(Context context) {
        AlraRelApplication app = (AlraRelApplication)context.getApplicationContext();
        SharedPreferences sharedPrefs = app.getSharedPreferences();
        // Removes the refreshing flag so a later widget does not start out showing the progress
        // view.
        sharedPrefs.edit().remove("com.alrarel.apprefreshing_top_apps_widget").apply();
        app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_removed));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Base handling runs before the switch, so any work the base class does for an action
        // happens before this method's own case.
        super.onReceive(context, intent);
        String intentAction = intent.getAction();
        AlraRelApplication app = (AlraRelApplication)context.getApplicationContext();
        SharedPreferences sharedPrefs = app.getSharedPreferences();

        // Actions matching no case fall through without any effect here.
        switch (intentAction) {
            case LAUNCH_ACTION: {
                String packageId = intent.getStringExtra(PACKAGE_ID);
                // A blank or absent package id is ignored without logging, so a malformed tap does
                // nothing.
                if(!Strings.isBlank(packageId)){
                    handleTopAppLauncherClick(app,packageId, context);
                }
                break;
            }
            case OPEN_APP_ACTION: {
                Intent openAlraRelIntent = new Intent(context, HomeActivity.class);
                // NEW_TASK is needed because the activity is started from an application context,
                // not from an activity.
                openAlraRelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(openAlraRelIntent);
                app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_opened_alrarel_from_empty_widget));
                break;
            }
            case SIGN_IN_ACTION: {
                Intent openAlraRelIntent = new Intent(context, SplashActivity.class);
                openAlraRelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(openAlraRelIntent);
                app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_signin));
                break;
            }
            case REFRESH_ACTION: {
                // Setting the flag before onUpdate makes that render show the refreshing container
                // and progress wrapper instead of the normal grid.
                sharedPrefs.edit().putBoolean("com.alrarel.apprefreshing_top_apps_widget", true).apply();
                // In order to use the update method, we must pass in an array of widget ids
                int[] allWidgetIds = intent.getExtras().getIntArray(WIDGET_IDS_KEY);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                onUpdate(context, appWidgetManager, allWidgetIds);
                // Usage data is saved and sent after the widgets are redrawn, so the progress view
                // is already on screen while this runs.
                app.getAppUsageManager().saveAndSendAppUsage(true);
                app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_manual_refresh));
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                try {
                    // Passes false, so this render skips the top-apps cache refresh that onUpdate
                    // requests.
                    updateWidget(context, intent.getExtras().getIntArray(WIDGET_IDS_KEY), AppWidgetManager.getInstance(context), false);
                } catch (NullPointerException e) {
                    if(app != null) {
                        app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_widget_update_npe));
                    }
                }
                break;
            }
        }
    }

    private void handleTopAppLauncherClick(AlraRelApplication app, String packageId, Context context){
        // An empty string marks success: either catch replaces it with a non-blank error key, so
        // the branch below can tell the outcomes apart.
        String errorString = "";
        try {
            app.getAppUsageManager().launchActivityForPackageId(app, packageId);
        } catch (ActivityNotFoundException e) {
            errorString = app.getString(R.string.k2_widget_launch_activity_not_found);
        } catch (SecurityException e) {
            errorString = app.getString(R.string.k2_widget_launch_security_exception);
        }
        if(!Strings.isBlank(errorString)) {
            // On failure the error key is counted with a weight of 1 and a generic error toast is
            // shown; on success the launched package id goes with the count.
            app.getAlraRelClient().count(1, errorString);
            app.getToastHelper().showErrorFromContext(context);
        } else {
            app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_launched_app),packageId);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Below API 17 this method draws nothing, although the base onUpdate still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            updateWidget(context, appWidgetIds, appWidgetManager);
        }
    }

    private void updateWidget(Context context, int[] allWidgetIds, AppWidgetManager appWidgetManager) {
        updateWidget(context,allWidgetIds,appWidgetManager,true);
    }

    private void updateWidget(Context context, int[] allWidgetIds, AppWidgetManager appWidgetManager, boolean refreshCacheIfNeeded) {
        // Null or empty id arrays return before any count event or cache refresh happens.
        if(allWidgetIds == null || allWidgetIds.length == 0) {
            return;
        }

        RemoteViews rv;
        AlraRelApplication app = (AlraRelApplication)context.getApplicationContext();

        SharedPreferences sPrefs = app.getSharedPreferences();
        // The flag and token are read once, before the loop, so every widget id in one call gets
        // the same state.
        boolean refreshWidget = sPrefs.getBoolean("com.alrarel.apprefreshing_top_apps_widget", false);
        String authToken = sPrefs.getString("com.alrarel.app.auth_token", null);
        app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_widget_updated));
        if(refreshCacheIfNeeded) {
            // Runs at most once per call, before getTopAppsForWidget is read for each widget
            // below.
            app.getTopAppsWidgetHelper().refreshTopAppsCache(false);
        }
        for (int id : allWidgetIds) {
            // A new base RemoteViews per id, so actions set for one widget never carry over to the
            // next.
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_top_apps_layout);

            int numRows = getNumRows(appWidgetManager, id);
            int viewResourceId;
            // Any other row count falls to the four-row layout: 0 or a negative value as well as 5
            // or more.
            switch(numRows) { //choose the widget layout by the number of rows
                case 1:
                    viewResourceId = R.layout.widget_top_apps_one_row_layout;
                    break;
                case 2:
                    viewResourceId = R.layout.widget_top_apps_two_row_layout;
                    break;
                case 3:
                    viewResourceId = R.layout.widget_top_apps_three_row_layout;
                    break;
                default:
                    viewResourceId = R.layout.widget_top_apps_four_row_layout;
                    break;
            }

            // A null or blank token means signed out; the empty view then becomes a sign-in button
            // instead of the "no apps" text.
            if(Strings.isBlank(authToken)) {
                rv.removeAllViews(R.id.top_apps_container);
                Intent openAlraRelIntent = new Intent(context, getPlaceholderClass());
                openAlraRelIntent.setAction(SIGN_IN_ACTION);
                openAlraRelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                // The data URI is the intent serialized with its widget-id extra, so intents for
                // different widgets differ in data. Since PendingIntent matching ignores extras,
                // without it every widget would share one PendingIntent with request code 0, and
                // FLAG_UPDATE_CURRENT would overwrite the others.
                openAlraRelIntent.setData(Uri.parse(openAlraRelIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, openAlraRelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
                rv.setTextViewText(R.id.empty_view, app.getString(R.string.widget_sign_up_or_log_in_text));
                app.getAlraRelClient().count(app.getString(R.string.k2_new_kraken_widget), app.getString(R.string.k3_new_kraken_widget_not_signed_in_on_update));
            } else {
                //authToken is available
                Intent openAlraRelIntent = new Intent(context, getPlaceholderClass());
                openAlraRelIntent.setAction(OPEN_APP_ACTION);
                openAlraRelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                openAlraRelIntent.setData(Uri.parse(openAlraRelIntent.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, openAlraRelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
                rv.setTextViewText(R.id.empty_view, app.getString(R.string.your_top_apps_no_apps_to_show_v2));
            }
            // The list is fetched again for each widget id; it is read even when signed out, so a
            // non-empty list still draws the grid over the sign-in message.
            List<String> topApps = app.getTopAppsWidgetHelper().getTopAppsForWidget();
            if(topApps.size() > 0) {
                // update the layout for the widget
                RemoteViews rvTopApps = new RemoteViews(context.getPackageName(), viewResourceId);
                formatTopApps(rvTopApps, context, topApps, numRows, id);
                //non click related elements of the top apps item view
                rvTopApps.setTextViewText(R.id.top_apps_widget_title, app.getString(R.string.top_apps_widget_title));
                // When apps exist the empty view is hidden, whichever text and click target were
                // set on it above.
                rv.setViewVisibility(R.id.empty_view, View.GONE);
                // While refreshing, the grid goes into a separate container beside a progress
                // wrapper, its refresh icon is hidden and no refresh tap is wired, so a second
                // refresh cannot be started from this render.
                if(refreshWidget) {
                    rv.removeAllViews(R.id.top_apps_container_refreshing);
                    rv.addView(R.id.top_apps_container_refreshing, rvTopApps);
                    rv.setViewVisibility(R.id.top_apps_container, View.GONE);
                    rv.setViewVisibility(R.id.top_apps_container_refreshing, View.VISIBLE);
                    rv.setViewVisibility(R.id.refreshing_progress_wrapper, View.VISIBLE);
                    rvTopApps.setViewVisibility(R.id.top_apps_refresh_image, View.GONE);
                } else {
                    rv.removeAllViews(R.id.top_apps_container);
                    rv.addView(R.id.top_apps_container, rvTopApps);
                    rv.setViewVisibility(R.id.top_apps_container_refreshing, View.GONE);
                    rv.setViewVisibility(R.id.top_apps_container, View.VISIBLE);
                    rvTopApps.setViewVisibility(R.id.top_apps_refresh_image, View.VISIBLE);
                    // The refresh intent carries every id of this provider class, not just
                    // allWidgetIds, so one tap redraws all placed widgets.
                    rv.setOnClickPendingIntent(R.id.refreshing_hit_marker, getRefreshPendingIntent(context, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()))));
                    rv.setViewVisibility(R.id.refreshing_progress_wrapper, View.GONE);
                }
            } else {
                // An empty list leaves only the empty view, whose text and click target were
                // chosen by the sign-in check above.
                rv.removeAllViews(R.id.top_apps_container);
                rv.setViewVisibility(R.id.empty_view, View.VISIBLE);
            }

            appWidgetManager.updateAppWidget(id, rv);
        }
    }

    /**
     * No data URI is set, so every call returns the same PendingIntent; FLAG_UPDATE_CURRENT
     * replaces its id array with the latest one.
     */
    private PendingIntent getRefreshPendingIntent(Context context, int[] allWidgetIds) {
        Intent intent = new Intent(context, getPlaceholderClass());
        intent.setAction(REFRESH_ACTION);
        intent.putExtra(WIDGET_IDS_KEY, allWidgetIds);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected int getDefaultNumRows() {
        return DEFAULT_NUM_ROWS;
    }


    /**
     * Fills a single slot; with showApp false only the container visibility changes and topApp is
     * ignored.
     */
    private RemoteViews formatTopApp(Context context, int id, RemoteViews rv, int textId, int iconId, int containerId, AppUsageManager appUsageManager, String topApp, boolean showApp, int numRows) {
        if(showApp) {
            // A one-row widget shows icons only, so the label is hidden rather than filled.
            if(numRows == 1) {
                rv.setViewVisibility(textId, View.GONE);
            } else {
                rv.setTextViewText(textId, appUsageManager.getAppNameFromPackageId(topApp));
                rv.setViewVisibility(textId, View.VISIBLE);
            }
            String uriString = appUsageManager.getAppIconURIFromPackageId(topApp);
            // With a blank icon URI no image call is made, so the icon keeps whatever the layout
            // or an earlier update left there.
            if(!Strings.isBlank(uriString)) {
                rv.setImageViewUri(iconId, Uri.parse(uriString));
            }
            rv.setViewVisibility(containerId, View.VISIBLE);
            Intent launchIntent = new Intent(context, com.alrarel.app.widgets.topapps.TopAppsWidgetProvider.class);
            launchIntent.setAction(LAUNCH_ACTION);
            launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            launchIntent.putExtra(PACKAGE_ID, topApp);
            // The data URI includes both the widget id and the package id, so each slot of each
            // widget keeps its own PendingIntent despite the shared request code 0.
            launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent launchPendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(containerId, launchPendingIntent);
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining icons stay in
            // their grid positions.
            rv.setViewVisibility(containerId, View.INVISIBLE); //hide this view
        }
        return rv;
    }

    /**
     * Drops the packages that are no longer installed on the phone.
     */
    private List<String> pruneTopApps(List<String> topApps, AppUsageManager appUsageManager) {
        // Builds a new list and keeps the input order and any duplicates; the caller's list is
        // left as it was.
        List<String> prunedTopApps = new ArrayList<>();
        for(String topApp : topApps) {
            if(appUsageManager.getApplicationInfoFromPackageId(topApp) != null) {
                prunedTopApps.add(topApp);
            }
        }
        return prunedTopApps;
    }

    private RemoteViews formatTopApps(RemoteViews rv, Context context, List<String> topApps, int numRows, int id) {
        AlraRelApplication app = (AlraRelApplication)context.getApplicationContext();
        AppUsageManager appUsageManager = app.getAppUsageManager();
        // Pruning happens before counting, so an uninstalled package frees its slot for the next
        // app instead of leaving a gap.
        topApps = pruneTopApps(topApps, appUsageManager);
        // Four slots per row. For example, 3 rows and 9 installed apps give min(9, 12) = 9: slots
        // 0 to 8 are filled and 9 to 15 are hidden. A row count of 0 or less hides all sixteen
        // slots.
        int showApps = Math.min(topApps.size(), numRows * 4);
        String topApp = "";
        for(int i = 0; i < MAX_TOP_APPS; i++) {
            boolean showApp = i < showApps;
            if(showApp) {
                // topApp is only reassigned for shown slots; hidden slots pass a leftover value
                // that formatTopApp never reads.
                topApp = topApps.get(i);
            }
            // Each index maps to its own name, icon and container ids, since resource ids cannot
            // be computed from the index.
            switch (i) {
                case 0:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_1, R.id.widget_item_app_icon_1, R.id.launcher_item_1, appUsageManager, topApp, showApp, numRows);
                    break;
                case 1:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_2, R.id.widget_item_app_icon_2, R.id.launcher_item_2, appUsageManager, topApp, showApp, numRows);
                    break;
                case 2:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_3, R.id.widget_item_app_icon_3, R.id.launcher_item_3, appUsageManager, topApp, showApp, numRows);
                    break;
                case 3:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_4, R.id.widget_item_app_icon_4, R.id.launcher_item_4, appUsageManager, topApp, showApp, numRows);
                    break;
                case 4:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_5, R.id.widget_item_app_icon_5, R.id.launcher_item_5, appUsageManager, topApp, showApp, numRows);
                    break;
                case 5:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_6, R.id.widget_item_app_icon_6, R.id.launcher_item_6, appUsageManager, topApp, showApp, numRows);
                    break;
                case 6:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_7, R.id.widget_item_app_icon_7, R.id.launcher_item_7, appUsageManager, topApp, showApp, numRows);
                    break;
                case 7:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_8, R.id.widget_item_app_icon_8, R.id.launcher_item_8, appUsageManager, topApp, showApp, numRows);
                    break;
                case 8:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_9, R.id.widget_item_app_icon_9, R.id.launcher_item_9, appUsageManager, topApp, showApp, numRows);
                    break;
                case 9:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_10, R.id.widget_item_app_icon_10, R.id.launcher_item_10, appUsageManager, topApp, showApp, numRows);
                    break;
                case 10:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_11, R.id.widget_item_app_icon_11, R.id.launcher_item_11, appUsageManager, topApp, showApp, numRows);
                    break;
                case 11:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_12, R.id.widget_item_app_icon_12, R.id.launcher_item_12, appUsageManager, topApp, showApp, numRows);
                    break;
                case 12:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_13, R.id.widget_item_app_icon_13, R.id.launcher_item_13, appUsageManager, topApp, showApp, numRows);
                    break;
                case 13:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_14, R.id.widget_item_app_icon_14, R.id.launcher_item_14, appUsageManager, topApp, showApp, numRows);
                    break;
                case 14:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_15, R.id.widget_item_app_icon_15, R.id.launcher_item_15, appUsageManager, topApp, showApp, numRows);
                    break;
                case 15:
                    rv = formatTopApp(context, id, rv, R.id.widget_item_app_name_16, R.id.widget_item_app_icon_16, R.id.launcher_item_16, appUsageManager, topApp, showApp, numRows);
                    break;
            }
        }
        return rv;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or other options change redraws just this widget and also requests a cache
        // refresh.
        updateWidget(context, new int[] { appWidgetId }, appWidgetManager);
    }

    /**
     * All widget broadcasts, including launch intents built in formatTopApp, target this class in
     * com.alrarel.app.widgets.topapps rather than the class above, so that receiver is the one
     * that gets REFRESH, OPEN_APP, SIGN_IN and LAUNCH actions.
     */
    public static Class<?> getPlaceholderClass() {
        return com.alrarel.app.widgets.topapps.TopAppsWidgetProvider.class;
    }
}
