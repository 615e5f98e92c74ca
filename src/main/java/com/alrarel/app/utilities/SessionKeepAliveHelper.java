/*
 * Records whether the app has window focus as a plain boolean in SharedPreferences, under a key
 * that is not per-user.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;

public class SessionKeepAliveHelper {
    
    AlraRelApplication alraRelApplication;
    SharedPreferences sharedPreferences;
    
    public SessionKeepAliveHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }
    
    public void setAppInForegroundSharedPreference(boolean hasFocus){
        // Written with apply, so readers of the same preferences see the value at once while the
        // disk write happens later.
        sharedPreferences.edit()
            .putBoolean("com.alrarel.app.app_in_foreground", hasFocus)
            .apply();
    }
}
