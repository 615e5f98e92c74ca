/*
 * Holds one lazily created job dispatcher backed by the Google Play driver and schedules the SDK's
 * daily and hourly job services. getDispatcher is synchronized, so concurrent first calls share
 * one instance, and only the first call's context is used to build the driver.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.service.DailyJobService;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;

public class JobHelper {

    private static FirebaseJobDispatcher dispatcher;

    public static synchronized FirebaseJobDispatcher getDispatcher(Context context) {
        if (dispatcher == null) {
            dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return dispatcher;
    }

    public static void scheduleJobs(Context context) {
        DailyJobService.schedule(context);
        HourlyJobService.schedule(context);
    }
}
