/*
 * Follows up on app recommendations by checking, at fixed ages of each recommendation, whether the
 * recommended package is installed, and counting the result through the client. checkForInstalls
 * reads the personalized set of recommended package ids from shared preferences. For each id,
 * shouldCheckForInstall compares the recommendation's age, taken from its stored first-seen time,
 * with five thresholds. It also keeps a per-package preference set of the thresholds already used.
 * checkForInstall runs only when at least one new threshold has passed, so each threshold triggers
 * at most one check per package.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.client.Client;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppRecommendationInstallHelper {

    private AlraRelApplication alraRelApplication;

    /**
     * Thresholds are in seconds (fifteen minutes is 900), so they compare directly with the age
     * from getSecondsSinceRecommendationFirstSeen.
     */
    private static final Integer FIFTEEN_MINUTES_IN_SECONDS                                                                 = (int) TimeUnit.MINUTES.toSeconds(15);
    private static final Integer THIRTY_MINUTES_IN_SECONDS                                                                  = (int) TimeUnit.MINUTES.toSeconds(30);
    private static final Integer SIXTY_MINUTES_IN_SECONDS                                                                   = (int) TimeUnit.MINUTES.toSeconds(60);
    private static final Integer ONE_DAY_IN_SECONDS                                                                         = (int) TimeUnit.DAYS.toSeconds(1);
    private static final Integer ONE_WEEK_IN_SECONDS                                                                        = (int) TimeUnit.DAYS.toSeconds(7);

    /**
     * Kept as strings because completed thresholds are saved as a preference string set and
     * compared against these values.
     */
    public static final String[]                                        SET_VALUES = {FIFTEEN_MINUTES_IN_SECONDS.toString(),
            THIRTY_MINUTES_IN_SECONDS.toString(),
            SIXTY_MINUTES_IN_SECONDS.toString(),
            ONE_DAY_IN_SECONDS.toString(),
            ONE_WEEK_IN_SECONDS.toString()};
    /**
     * The full threshold set; removing a package's completed set from a copy of it leaves the
     * thresholds still pending.
     */
    private static final HashSet<String> allChecks = new HashSet<>(Arrays.asList(SET_VALUES));

    public AppRecommendationInstallHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public void checkForInstalls() {
        String appRecommendationSetKey = alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.APP_RECOMMENDATION_SET);
        Set<String> recommendedPackageIds = alraRelApplication.getSharedPreferences().getStringSet(appRecommendationSetKey, new HashSet<String>());
        // An empty default set means there are no recommendations, so nothing is checked.
        for (String packageId : recommendedPackageIds) {
            if (shouldCheckForInstall(packageId)) {
                checkForInstall(packageId);
            }
        }
    }

    private boolean shouldCheckForInstall(String packageId) {
        boolean shouldCheck = false;
        if (packageId != null) {
            Long secondsSinceRecommendation = getSecondsSinceRecommendationFirstSeen(packageId);
            // -1 means no first-seen time is stored for the package, so it is not checked and
            // nothing is written.
            if (secondsSinceRecommendation != -1l) {
                String timingSetKey = alraRelApplication.personalizedPrefKey(packageId + SharedPreferenceKeys.APP_RECOMMENDATION_TIMING_SET_KEY);
                Set<String> completedChecks = alraRelApplication.getSharedPreferences().getStringSet(timingSetKey, new HashSet<String>());
                if (completedChecks == null) completedChecks = new HashSet<>();
                // Work on a copy; the set held by the preferences must not be modified
                completedChecks = new HashSet<>(completedChecks);
                HashSet<String> checksToComplete = new HashSet<>(allChecks);
                checksToComplete.removeAll(completedChecks);
                if (!checksToComplete.isEmpty()) {
                    // If the user has spent more than time threshold `t` since recommendation
                    // And we haven't done a check at that time threshold `t` yet
                    // Then we should check for install
                    Boolean shouldCheckForInstall = false;
                    // Every pending threshold that has already passed is marked at once, so one
                    // check can use up several of them. A recommendation first seen two hours ago
                    // (7200 s) with nothing completed marks 900, 1800 and 3600 and checks once,
                    // leaving 86400 and 604800 for later calls.
                    for (String timeDiff : checksToComplete) {
                        if (Integer.parseInt(timeDiff) < secondsSinceRecommendation) {
                            completedChecks.add(timeDiff);
                            shouldCheckForInstall = true;
                        }
                    }
                    // Updated Shared Preferences
                    alraRelApplication.getSharedPreferences().edit().putStringSet(timingSetKey, completedChecks).apply();
                    shouldCheck = shouldCheckForInstall;
                }
            }
        }
        return shouldCheck;
    }

    public Long getSecondsSinceRecommendationFirstSeen(String packageId) {
        // The first-seen time is stored as a string of epoch milliseconds, and a missing entry
        // parses from the default "-1". Division truncates: stored 1000000 ms and now 1090500 ms
        // give 90 seconds.
        Long recommendationFirstSeen = Long.parseLong(alraRelApplication.getSharedPreferences().getString(alraRelApplication.personalizedPrefKey(packageId + SharedPreferenceKeys.APP_RECOMMENDATION_TIMING_KEY), "-1"));
        return recommendationFirstSeen == -1 ?
                -1 :
                (System.currentTimeMillis() - recommendationFirstSeen) / 1000;
    }

    /**
     * Always sends a follow-up count labelled install detected or not detected. When the package
     * is installed, it first sends an extra recommendation count tagged as an installed follow-up.
     * Both counts carry the package id and the recommendation's age in seconds, which is read
     * again for each count.
     */
    public void checkForInstall(String packageId) {
        Client client = alraRelApplication.getAlraRelClient();
        String key2 = alraRelApplication.getString(R.string.k2_install_not_detected);
        if (alraRelApplication.isAppInstalled(packageId)) {
            key2 = alraRelApplication.getString(R.string.k2_install_detected);
            client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_app_recommendation), 1,
                    alraRelApplication.getString(R.string.k2_app_recommendation_all),
                    alraRelApplication.getString(R.string.k3_app_recommendation_followup),
                    alraRelApplication.getString(R.string.k4_app_recommendation_followup_installed),
                    packageId, getSecondsSinceRecommendationFirstSeen(packageId).toString());
        }
        client.count(client.getSessionId(), alraRelApplication.getString(R.string.k1_app_recommendation_followup), 1,
                key2,
                packageId, getSecondsSinceRecommendationFirstSeen(packageId).toString());
    }


}
