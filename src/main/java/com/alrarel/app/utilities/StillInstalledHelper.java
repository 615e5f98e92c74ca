/*
 * Sends a "still installed" count labelled with a fixed version label, at most once per
 * personalized preference flag.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class StillInstalledHelper {
    private AlraRelApplication alraRelApplication;

    public StillInstalledHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public void fire() {
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        // The label "2.0.472" comes from these constants, not from the installed package.
        int newBuildVersionCode = 472;
        String newBuildVersionName = "2.0";
        alraRelClient.count(alraRelClient.getSessionId(), alraRelApplication.getString(R.string.k1_still_installed),
                1,
                newBuildVersionName + "." + newBuildVersionCode);
    }

    /**
     * fire itself has no guard; only this method consults the flag, which is set after firing, so
     * later calls skip the count.
     */
    public void fireCounter() {
        String switchKey = SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.still_installed_counter_fired");
        boolean switchStatus = alraRelApplication.getSharedPreferences().getBoolean(switchKey, false);

        if (!switchStatus) {
            fire();
            alraRelApplication.getSharedPreferences().edit().putBoolean(switchKey, true).apply();
        }
    }
}
