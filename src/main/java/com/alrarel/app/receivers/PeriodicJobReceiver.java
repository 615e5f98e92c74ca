/*
 * Base for receivers that run a job from a repeating inexact alarm. Subclasses supply the target
 * class, action, interval and job. onReceive stops the job on low battery and reschedules it when
 * the battery is okay, storing a battery flag that all subclasses share. It starts
 * BackgroundService when this app's package is replaced. It runs the subclass job on the
 * subclass's own action, but only after opt-in consent. Both scheduling methods build the same
 * intent with request code 0, so the pending intent found, created or cancelled is always the same
 * one.
 */
package com.alrarel.app.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.FeatureFlags;
import com.alrarel.app.services.BackgroundService;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.OptInConsentHelper;
import com.alrarel.app.utilities.Strings;

import org.joda.time.DateTimeUtils;

public abstract class PeriodicJobReceiver extends AlraRelBroadCastReceiver {
    /**
     * Two hours in milliseconds: the least time between two service-ran counts for one subclass.
     */
    long BACKGROUND_JOB_RUN_TRACKING_DELAY = 2 * AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A blank action leaves nothing to dispatch on, so the broadcast is ignored.
        if (!isContextValid(context) || Strings
                .isBlank(intent.getAction())) {
            return;
        }

        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        OptInConsentHelper optInConsentHelper = alraRelApplication.getOptInConsentHelper();

            if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                sharedPreferences.edit().putBoolean("com.alrarel.app.background_service_battery_control", false).apply();
                stopPeriodicJob(context);
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
                sharedPreferences.edit().putBoolean("com.alrarel.app.background_service_battery_control", true).apply();
                restartPeriodicJob(context);
            } else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                Intent backgroundServiceIntent = new Intent(context, BackgroundService.class);
                context.startService(backgroundServiceIntent);
            } else if (intent.getAction().equals(getIntentAction()) && optInConsentHelper.hasGivenConsent()) {
                performPeriodicJob(context, alraRelApplication);
                // The key ends with the subclass's simple name, so each subclass has its own
                // throttle. Example: last count at 0 and a run at 3 hours gives 3h > 2h, so the
                // run is counted and the time stored. A run one hour later is not counted.
                String lastRunTimeSharedPreferenceKey = "com.alrarel.app.background_service_last_run_reported." + getClass().getSimpleName();
                long lastRunTime = sharedPreferences.getLong(lastRunTimeSharedPreferenceKey, 0L);
                if ((DateTimeUtils.currentTimeMillis() - lastRunTime) > BACKGROUND_JOB_RUN_TRACKING_DELAY) {
                    alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_background_service), alraRelApplication.getString(R.string.k3_service_ran), getClass().getSimpleName());
                    sharedPreferences.edit().putLong(lastRunTimeSharedPreferenceKey, DateTimeUtils.currentTimeMillis()).apply();
                }
            }
    }
    /**
     * Does nothing while ExperimentManager is null. Schedules only when the feature flag is on,
     * the battery flag is true and no alarm exists yet. Cancels when the flag is off. When the
     * flag is on but the battery is low or an alarm already exists, the current state is left
     * unchanged.
     */
    public void restartPeriodicJob(Context context) {
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        Intent intentBackgroundJob = new Intent(context, getReceiverClass());
        ExperimentManager experimentManager = alraRelApplication.getExperimentManager();
        if (experimentManager != null) {
            boolean batteryControlEnabled = experimentManager.isFeatureFlagEnabled(FeatureFlags.BACKGROUND_SERVICE_CONTROL);
            boolean batteryOkay = sharedPreferences.getBoolean("com.alrarel.app.background_service_battery_control", true);
            intentBackgroundJob.setAction(getIntentAction());
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this detects an
            // already scheduled job.
            boolean jobExists = (PendingIntent.getBroadcast(context, 0, intentBackgroundJob, PendingIntent.FLAG_NO_CREATE) != null);

            if (batteryControlEnabled && batteryOkay && !jobExists) {
                stopPeriodicJob(context);

                sharedPreferences.edit().putBoolean("com.alrarel.app.background_service_running", true).apply();
                AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                intentBackgroundJob.setAction(getIntentAction());
                PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, 0, intentBackgroundJob, 0);
                // The first run is due now on the elapsed-realtime clock and repeats every
                // getJobInterval. ELAPSED_REALTIME alarms do not wake a sleeping device.
                scheduler.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), getJobInterval(context, alraRelApplication), scheduledIntent);
            } else if (!batteryControlEnabled){
                stopPeriodicJob(context);
            }
        }
    }

    /**
     * The intent matches the one used when scheduling, so cancel removes that alarm. Cancelling
     * the PendingIntent as well lets the FLAG_NO_CREATE lookup in restartPeriodicJob return null
     * afterwards.
     */
    public void stopPeriodicJob(Context context) {
        AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentBackgroundJob = new Intent(context, getReceiverClass());
        intentBackgroundJob.setAction(getIntentAction());
        PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, 0, intentBackgroundJob, 0);
        scheduler.cancel(scheduledIntent);
        scheduledIntent.cancel();
    }

    /**
     * Must match the receiver that handles the action, since it is the target of the scheduled
     * broadcast.
     */
    public abstract Class getReceiverClass();
    public abstract String getIntentAction();
    public abstract long getJobInterval(Context context, AlraRelApplication alraRelApplication);
    public abstract void performPeriodicJob(Context context, AlraRelApplication alraRelApplication);
}
