/*
 * Shared base for screens with an action bar. On create it caches the application, its Client,
 * shared preferences and deep-linking helper, colours and titles the action bar, and locks
 * portrait orientation. Resume and pause flip activityActive and copy it to the application;
 * isValidForDialog combines that flag with isFinishing. Start and stop report to analytics. Resume
 * also records foreground use for a logged-in member and, while the member's confirmation is
 * recent, tracks a foreground predictor. Permission results are handed to PermissionsHelper.
 */
package com.alrarel.app.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.DeepLinkingHelper;
import com.alrarel.app.utilities.DialogDisplayer;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.app.utilities.NotificationBadgeHelper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.alrarel.client.Client;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalInstantException;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class BaseAlraRelActionBarActivity
        extends TraceActionBarActivity
        implements DialogDisplayer {

    public final String TAG = "BaseAlraRelActionBarActivity";
    protected AlraRelApplication mApplication;
    protected Client mAlraRelClient;
    protected SharedPreferences mSharedPreferences;
    /**
     * True only between onActivityResume and onActivityPause.
     */
    boolean activityActive;
    DeepLinkingHelper deepLinkingHelper;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        mApplication = (AlraRelApplication) this.getApplication();
        mAlraRelClient = mApplication.getAlraRelClient();
        mSharedPreferences = mApplication.getSharedPreferences();
        deepLinkingHelper = mApplication.getDeepLinkingHelper();
        refreshActionBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }


    protected void refreshActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(mApplication, R.drawable.alrarel_red_background));
            try {
                // The title comes from the label resource declared for this activity's component;
                // if the component is not found, the title is left unchanged and only a debug line
                // is logged.
                ActivityInfo activityInfo = getPackageManager().getActivityInfo( getComponentName() ,
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                actionBar.setTitle(getResources().getString(activityInfo.labelRes));
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("ResetActionBarTitle", "NameNotFoundException");
            }
        }
    }

    @Override
    protected void onActivityStart() {
        GoogleAnalyticsHelper.trackStart(this);
    }

    @Override
    protected void onActivityResume() {
		// The notification badge count is cleared on every resume, before any login check.
		NotificationBadgeHelper.hideCount(getApplicationContext() );
        activityActive = true;
        mApplication.setActive(true);
        // The client is fetched from the application again on each resume, so the null check below
        // tests its current client rather than the one cached at creation.
        mAlraRelClient = mApplication.getAlraRelClient();

        // All three conditions must hold; if any one fails, both the usage count and the
        // first-hour tracking are skipped.
        if (mApplication.memberLoggedIn() && mAlraRelClient != null &&
            (mApplication.getExperimentManager() != null)) {
            mAlraRelClient.count(
                getResources().getString(R.string.k2_foreground_usage_detected),
                mAlraRelClient.getKrakenVersion()
            );
            // track foreground usage in the first hour
            trackForegroundUsageInFirstHour();
        }
    }

    /**
     * Stops early when there is no stored member id, or when this member's older-than-one-hour
     * flag is already set. The flag key ends with the member id, so each member has a separate
     * flag. Once the confirmation time is past the limit, the flag is written, and later resumes
     * skip the date parsing altogether.
     */
    private void trackForegroundUsageInFirstHour() {
        String memberId = mSharedPreferences.getString("com.alrarel.app.id","");
        if (!Strings.isBlank(memberId)){
            Boolean memberOlderThanOneHour = mSharedPreferences.getBoolean("com.alrarel.app.member_older_than_one_hour." +
                    memberId,false);
            if (!memberOlderThanOneHour) {
                String memberConfirmDate = mSharedPreferences.getString("com.alrarel.app.member_confirm_date", "");
                if (!Strings.isBlank(memberConfirmDate)) {
                    try {
                        // The pattern needs exactly this layout with a literal +00:00 suffix, and
                        // the value is parsed as UTC.
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss+00:00");
                        DateTime memberConfirmationTimestamp = formatter.withZone(DateTimeZone.UTC)
                                .parseDateTime(memberConfirmDate);
                        DateTime now = new DateTime(DateTimeZone.UTC);
                        // If the stored confirmation time is later than now, the difference is
                        // negative; that still passes the check below, so the predictor is
                        // tracked.
                        int secondsBetween = Seconds.secondsBetween(memberConfirmationTimestamp,
                                now).getSeconds();
                        // Constants.ONE_HOUR is divided by 1000L here so that it can be compared
                        // with a count of seconds. Inside the limit, the predictor is tracked on
                        // every resume and the flag stays unset.
                        if (secondsBetween <= Constants.ONE_HOUR / 1000L) {
                            mApplication.getAlraRelClient().trackPredictor("alrarel_in_foreground");
                        } else {
                            // mark that the member is older than one hour
                            mSharedPreferences.edit().putBoolean("com.alrarel.app.member_older_than_one_hour." + memberId,
                                    true).apply();
                        }
                    } catch (IllegalInstantException e) {
                        // The crash log gets the member id, the flag and the raw date string,
                        // joined by colons, so the value that failed can be seen.
                        String errorStr = memberId+":"+Boolean.toString(memberOlderThanOneHour)+":"+memberConfirmDate;
                        AlraRelApplication.logToCrashlytics(errorStr);
                        FabricService.logExceptionToCrashlytics(e);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityPause() {
        // Clearing the flag makes isValidForDialog return false until the next resume.
        activityActive = false;
        mApplication.setActive(false);
    }

    @Override
    protected void onActivityStop() {
        GoogleAnalyticsHelper.trackStop(this);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    @Override
    public boolean isValidForDialog() {
        return !isFinishing() && isActivityActive();
    }

    public boolean isActivityActive() {
        return activityActive;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for every request code are passed on unchanged; this class does not act on them
        // itself.
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
