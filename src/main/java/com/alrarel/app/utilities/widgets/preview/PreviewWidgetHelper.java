/*
 * Debounces update broadcasts for the preview widget, and also refreshes it whenever the balance
 * manager reports a balance change. updateWidget cancels any pending update and any no-internet
 * retry, then sends ACTION_APPWIDGET_UPDATE with all current widget ids 2 seconds later, so a
 * burst of calls yields one broadcast. resetRefreshing instead arms a 30-second timer that calls
 * updateWidget. refreshWidget sets the shared refresh flag before updating.
 */
package com.alrarel.app.utilities.widgets.preview;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.BalanceManager;

import java.util.Timer;
import java.util.TimerTask;

public class PreviewWidgetHelper implements BalanceManager.UpdateBalanceViewsListener {

    public static final String TAG = "PreviewWidgetHelper";

    private static final long WIDGET_UPDATE_CALL_BUFFER_TIME = 2000;
    private static final long WIDGET_NO_INTERNET_RESET_TIME = 30000;

    private AlraRelApplication alraRelApplication;
    private Timer updateTimer, noInternetTimer;

    public PreviewWidgetHelper(AlraRelApplication controller) {
        alraRelApplication = controller;
        // Registering in the constructor means every later balance change calls
        // updateBalanceViews.
        alraRelApplication.getBalanceManager().attachListener(this);
    }

    /** Schedule a widget update broadcast, replacing any pending one. **/
    public void updateWidget() {
        clearNoInternetTimer();

        if (updateTimer != null) {
            // Cancelling discards the pending task; for example, calls at 0 ms and 1500 ms produce
            // a single broadcast at about 3500 ms.
            updateTimer.cancel();
        }

        updateTimer = new Timer();

        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                int[] widgetIds;
                Intent updateIntent = new Intent(alraRelApplication, PreviewWidgetProvider.getPlaceholderClass());
                widgetIds = AppWidgetManager.getInstance(alraRelApplication)
                        .getAppWidgetIds(new ComponentName(alraRelApplication, PreviewWidgetProvider.getPlaceholderClass()));
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                alraRelApplication.sendBroadcast(updateIntent);
            }
        };

        try {
            updateTimer.schedule(updateTask, WIDGET_UPDATE_CALL_BUFFER_TIME);
        } catch (IllegalStateException e) {}
    }

    public void resetRefreshing() {
        clearNoInternetTimer();

        // Any earlier retry timer was cancelled just above, so only the latest 30-second wait can
        // fire.
        noInternetTimer = new Timer();

        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                updateWidget();
            }
        };

        noInternetTimer.schedule(updateTask, WIDGET_NO_INTERNET_RESET_TIME);
    }

    private void clearNoInternetTimer() {
        if (noInternetTimer != null) {
            noInternetTimer.cancel();
        }
    }

    public void refreshWidget() {
        // Sets the flag that DownloadIconTask clears after it stores a new icon.
        alraRelApplication.getSharedPreferences().edit().putBoolean(
            "com.alrarel.app.preview_widget_refresh_offers", true).apply();
        updateWidget();
    }

    @Override
    public void updateBalanceViews() {
        updateWidget();
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
