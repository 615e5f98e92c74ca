/*
 * Every time the service is started, it refreshes a battery gate flag in shared preferences and
 * then restarts the periodic job of fourteen receivers. onStartCommand reads the sticky
 * battery-changed broadcast and compares the charge fraction with the device's low-battery warning
 * level. It stores the outcome under com.alrarel.app.background_service_battery_control before any
 * job is restarted. The service asks to be recreated after being killed, and bound clients reach
 * the running instance through LocalBinder.
 */
package com.alrarel.app.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.receivers.AppUsageReceiver;
import com.alrarel.app.receivers.CalendarInProgressPushNotificationReceiver;
import com.alrarel.app.receivers.CellularSeparatedDataUsageReceiver;
import com.alrarel.app.receivers.DailyDataUsageReceiver;
import com.alrarel.app.receivers.DataUsageReceiver;
import com.alrarel.app.receivers.InstalledAPKsReceiver;
import com.alrarel.app.receivers.NotificationsEnabledReceiver;
import com.alrarel.app.receivers.PushMessageReceiver;
import com.alrarel.app.receivers.ReengagementNotificationReceiver;
import com.alrarel.app.receivers.RegistrationReminderReceiver;
import com.alrarel.app.receivers.SessionKeepAliveReceiver;
import com.alrarel.app.receivers.SharedPreferenceCleanerReceiver;
import com.alrarel.app.receivers.StillInstalledCounterReceiver;
import com.alrarel.app.receivers.YadupUsageReceiver;

public class BackgroundService extends Service {

	/**
	 * The service owns these receiver instances and uses each one only to call its
	 * restartPeriodicJob from onStartCommand.
	 */
	InstalledAPKsReceiver mInstalledAPKsReceiver = new InstalledAPKsReceiver();
	SessionKeepAliveReceiver mSessionKeepAliveReceiver = new SessionKeepAliveReceiver();
	DataUsageReceiver mDataUsageReceiver = new DataUsageReceiver();
	AppUsageReceiver mAppUsageReceiver = new AppUsageReceiver();
	ReengagementNotificationReceiver reengagementNotificationReceiver = new ReengagementNotificationReceiver();
	RegistrationReminderReceiver registrationReminderReceiver = new RegistrationReminderReceiver();
	DailyDataUsageReceiver dailyDataUsageReceiver = new DailyDataUsageReceiver();
	NotificationsEnabledReceiver notificationsEnabledReceiver = new NotificationsEnabledReceiver();
	PushMessageReceiver pushMessageReceiver = new PushMessageReceiver();
	CellularSeparatedDataUsageReceiver cellularSeparatedDataUsageReceiver = new CellularSeparatedDataUsageReceiver();
	YadupUsageReceiver yadupUsageReceiver = new YadupUsageReceiver();
	StillInstalledCounterReceiver stillInstalledCounterReceiver = new StillInstalledCounterReceiver();
	SharedPreferenceCleanerReceiver sharedPreferenceCleanerReceiver = new SharedPreferenceCleanerReceiver();
	CalendarInProgressPushNotificationReceiver calendarInProgressPushNotificationReceiver = new CalendarInProgressPushNotificationReceiver();

	/* A binder object */
	final IBinder mBinder = new LocalBinder();

	public BackgroundService() {
		super();
	}

	/**
	 * Callers supply ten of the receivers; cellularSeparatedDataUsageReceiver, yadupUsageReceiver,
	 * stillInstalledCounterReceiver and calendarInProgressPushNotificationReceiver keep the
	 * instances created by their field initializers.
	 */
	public BackgroundService(InstalledAPKsReceiver mInstalledAPKsReceiver,
							 SessionKeepAliveReceiver mSessionKeepAliveReceiver,
							 DataUsageReceiver mDataUsageReceiver,
							 AppUsageReceiver mAppUsageReceiver,
							 ReengagementNotificationReceiver reengagementNotificationReceiver,
							 RegistrationReminderReceiver registrationReminderReceiver,
							 DailyDataUsageReceiver dailyDataUsageReceiver,
							 NotificationsEnabledReceiver notificationsEnabledReceiver,
							 PushMessageReceiver pushMessageReceiver,
							 SharedPreferenceCleanerReceiver sharedPreferenceCleanerReceiver) {
		super();

		this.mInstalledAPKsReceiver = mInstalledAPKsReceiver;
		this.mSessionKeepAliveReceiver = mSessionKeepAliveReceiver;
		this.mDataUsageReceiver = mDataUsageReceiver;
		this.mAppUsageReceiver = mAppUsageReceiver;
		this.reengagementNotificationReceiver = reengagementNotificationReceiver;
		this.registrationReminderReceiver = registrationReminderReceiver;
		this.dailyDataUsageReceiver = dailyDataUsageReceiver;
		this.notificationsEnabledReceiver = notificationsEnabledReceiver;
		this.pushMessageReceiver = pushMessageReceiver;
		this.sharedPreferenceCleanerReceiver = sharedPreferenceCleanerReceiver;
	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlraRelApplication alraRelApplication = (AlraRelApplication) getApplicationContext();
		SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and only returns the last sticky battery
		// broadcast, or null if none has been sent yet.
		Intent batteryStatus = this.registerReceiver(null, iFilter);
		if (batteryStatus != null){
			// current battery %
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// This is the fraction of full charge: level 50 on scale 100 gives 0.5. If both extras
			// are missing, -1 / -1.0 gives 1.0, which passes any threshold and stores true.
			float batteryPercent = level / (float)scale;
			// default threshold
			float lowBatteryPercentThreshold = 0.14f;


			try {
				// get the device's low battery threshold from the system resources
				Resources system = Resources.getSystem();
				// The warning level is on the same scale as EXTRA_LEVEL, so level 15 on scale 100
				// gives a threshold of 0.15 in place of the 0.14 default. A missing resource
				// throws NotFoundException, which is counted, and the 0.14 default stays.
				int lowBatteryWarningLevel = system.getInteger(
						system.getIdentifier("config_lowBatteryWarningLevel", "integer", "android"));
				lowBatteryPercentThreshold = lowBatteryWarningLevel / (float)scale;
			} catch (Resources.NotFoundException e) {
				alraRelApplication.getAlraRelClient().count(
						getString(R.string.k2_background_service),
						getString(R.string.k3_error),
						getString(R.string.k4_low_battery_level_missing));
			}
			// store whether the battery is at or above the low battery threshold
			sharedPreferences.edit().putBoolean("com.alrarel.app.background_service_battery_control",
					batteryPercent >= lowBatteryPercentThreshold).apply();
		}else{
			// no battery status available, so allow background work
			sharedPreferences.edit().putBoolean("com.alrarel.app.background_service_battery_control", true).apply();
		}
		// restartPeriodicJob is called on every receiver on every start command, including each
		// sticky re-creation of the service.
		mInstalledAPKsReceiver.restartPeriodicJob(this);
		mSessionKeepAliveReceiver.restartPeriodicJob(this);
    	mDataUsageReceiver.restartPeriodicJob(this);
		mAppUsageReceiver.restartPeriodicJob(this);
    	reengagementNotificationReceiver.restartPeriodicJob(this);
    	registrationReminderReceiver.restartPeriodicJob(this);
    	dailyDataUsageReceiver.restartPeriodicJob(this);
    	notificationsEnabledReceiver.restartPeriodicJob(this);
    	cellularSeparatedDataUsageReceiver.restartPeriodicJob(this);
    	yadupUsageReceiver.restartPeriodicJob(this);
		stillInstalledCounterReceiver.restartPeriodicJob(this);
		pushMessageReceiver.restartPeriodicJob(this);
		sharedPreferenceCleanerReceiver.restartPeriodicJob(this);
		calendarInProgressPushNotificationReceiver.restartPeriodicJob(this);

		// START_STICKY makes the system recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent. That is harmless here because the
		// intent is never read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;

	}
	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		/**
		 * This returns the outer service object itself rather than a proxy, so it serves only
		 * clients running in the same process.
		 */
		public BackgroundService getService() {
			// Return this instance so clients can call public methods
			return BackgroundService.this;
		}
	}


}
