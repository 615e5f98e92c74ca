/*
 * On create it caches the application, its shared preferences and its Client, and locks portrait
 * orientation. Resume and pause set activityActive and copy it to the application; start and stop
 * report to analytics. isValidForDialog allows a dialog only while the screen is active and not
 * finishing.
 */
package com.alrarel.app.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.DialogDisplayer;
import com.alrarel.app.utilities.GoogleAnalyticsHelper;
import com.alrarel.client.Client;

/**
 * Base for screens without an action bar. It keeps the same active-state and analytics bookkeeping
 * as BaseAlraRelActionBarActivity.
 */
public abstract class BaseAlraRelActivity 
extends TraceActivity
implements DialogDisplayer {
    
    protected AlraRelApplication mApplication;
    protected Client mAlraRelClient;
    protected SharedPreferences mSharedPreferences;
    boolean activityActive;
    
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        mApplication = (AlraRelApplication) this.getApplication();
        mSharedPreferences = mApplication.getSharedPreferences();
        // The client is read only here and not again on resume, unlike the action-bar base, so
        // getAlraRelClient returns the value from creation.
        mAlraRelClient = mApplication.getAlraRelClient();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void onActivityStart() {
        GoogleAnalyticsHelper.trackStart(this);
    }

    @Override
    protected void onActivityResume() {
        activityActive  = true;
        // The flag is set before it is passed on, so the application receives the new value.
        mApplication.setActive(activityActive);
    }

    @Override
    protected void onActivityPause() {
        activityActive = false;
        mApplication.setActive(activityActive);
    }

    @Override
    protected void onActivityStop() {
        GoogleAnalyticsHelper.trackStop(this);
    }

    public Client getAlraRelClient() {
        return mAlraRelClient;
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
}
