/*
 * Pushes per-app data usage into the daily usage store and refreshes the data usage widgets.
 * updateDailyDataUsageDataSource copies each APK engagement's package id and usage into the daily
 * store, tagged with whether the device is on Wi-Fi. Widgets are refreshed either by broadcasting
 * an update intent to the provider class (updateWidget) or by calling a fresh provider's onUpdate
 * directly (updateWidgetDirectly). Both look up the installed widget ids first and do nothing when
 * there are none.
 */
package com.alrarel.app.utilities.widgets.datausage;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsageDataSource;
import com.alrarel.app.model.APKEngagement;

import java.util.List;

public class DataUsageWidgetHelper {

    public static final String TAG = "DailyDataUsageWidgetHelper";

    private AlraRelApplication alraRelApplication;

    public DataUsageWidgetHelper(AlraRelApplication controller) {
        alraRelApplication = controller;
    }

    public void updateDailyDataUsageDataSource(boolean hasWifi) {
        DailyDataUsageDataSource dailyDataUsageDataSource =
                alraRelApplication.getDailyDataUsageDataSource();
        APKEngagementDataSource apkEngagementDataSource =
                alraRelApplication.getAPKEngagementDataSource();
        List<APKEngagement> allAPKEngagements =
                apkEngagementDataSource.getAllAPKEngagements();
        // Each engagement gets one update, so an empty engagement list leaves the daily store
        // untouched.
        for (APKEngagement apkEngagement : allAPKEngagements) {
            dailyDataUsageDataSource.updateDailyDataUsage(
                    apkEngagement.getPackageId(),
                    apkEngagement.getDataUsage(),
                    hasWifi);
        }
    }

    /**
     * Send a broadcast with the widget IDs, if any widgets exist.
     */
    public void updateWidget() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(alraRelApplication);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(alraRelApplication, DataUsageWidgetProvider.getPlaceholderClass()));

            if (widgetIds.length != 0) {
                Intent intent = new Intent(alraRelApplication,
                        DataUsageWidgetProvider.getPlaceholderClass());
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The ids go under the key data_usage_widget_ids rather than
                // AppWidgetManager.EXTRA_APPWIDGET_IDS, so the receiving provider must read that
                // key to get them.
                intent.putExtra("data_usage_widget_ids", widgetIds);

                alraRelApplication.sendBroadcast(intent);
            }
        } catch (NullPointerException e) {}
    }

    public void updateWidgetDirectly(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(alraRelApplication);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(alraRelApplication, DataUsageWidgetProvider.getPlaceholderClass()));

        if (widgetIds.length != 0) {
            // Runs onUpdate synchronously on the caller's thread, using the passed context's
            // widget manager, instead of going through a broadcast.
            DataUsageWidgetProvider widgetProvider = new DataUsageWidgetProvider();
            widgetProvider.onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
        }
    }
}
