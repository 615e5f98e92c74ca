/*
 * Decides whether to fetch app recommendation options from the server, then reports back one
 * chosen package id and the ids skipped before it. A fetch happens at most once per 24 hours, and
 * only while a feature flag is on. The check time is stored per user in SharedPreferences before
 * the fetch starts. The lastCheckTimestamp field keeps the previous value so the error and
 * no-choice callbacks can restore it, which lets the next call retry instead of waiting a full
 * day. All dependencies come from the application object passed to the constructor.
 */
package com.alrarel.app.utilities.apprecommendations;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.concurrent.ThreadPoolManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GetAppRecommendationOptions;
import com.alrarel.client.api.member.GetAppRecommendationOptionsResponse;
import com.alrarel.client.api.member.ReportAppRecommendationChoice;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppRecommendationsHelper {

    private AppUsageManager appUsageManager;

    private ExperimentManager experimentManager;
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private ThreadPoolManager threadPoolManager;
    /**
     * Holds the previous check time, read just before the preference is overwritten. The error
     * callbacks here and in sendBackAppRecommendationChoice write it back to undo the new
     * timestamp.
     */
    private long lastCheckTimestamp;


    public AppRecommendationsHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();
        appUsageManager = alraRelApplication.getAppUsageManager();
        experimentManager = alraRelApplication.getExperimentManager();
        threadPoolManager = alraRelApplication.getThreadPoolManager();
    }


    /**
     * Requests the app recommendation options at most once every 24 hours
     * and reports the first valid option back to the server.
     */
    public void checkForAppRecommendation() {
        // Only check for app offers if feature flag is enabled
        if (experimentManager.isFeatureFlagEnabled(R.string.multi_app_recommendations)) {
            // Only check for app offers if there has been 24 hours since the last check
            long now = new Date().getTime();
            // The application personalizes the key, so each user keeps a separate check time. A
            // missing value reads as 0, which lets the first call pass the 24-hour test.
            long currentLastCheckTimestamp = sharedPreferences.getLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_APP_RECOMMENDATION_CHECK), 0L);
            // Example: a stored time of 1,000 ms and a current time of 86,401,000 ms differ by
            // exactly 86,400,000 ms (24 hours), so the check proceeds. One millisecond earlier it
            // would be skipped.
            if (now - currentLastCheckTimestamp >= TimeUnit.HOURS.toMillis(24)) {

                lastCheckTimestamp = currentLastCheckTimestamp;
                // The new time is written before the request is sent, so a second call made during
                // the request sees a fresh timestamp and starts no second fetch.
                sharedPreferences.edit().putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_APP_RECOMMENDATION_CHECK), new Date().getTime()).apply();
                AlraRelRequest<GetAppRecommendationOptions> appRecommendationOptionsRequest = new AlraRelRequest<>(new GetAppRecommendationOptions(),
                        new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                // Get list of apps from api
                                GetAppRecommendationOptionsResponse appsResponse = (GetAppRecommendationOptionsResponse) response.getApiResponse();
                                List<String> optionPackageIds = appsResponse.getAppOptions();
                                List<String> invalidPackageIds = Lists.newArrayList();
                                String validOption = null;

                                // An empty or missing list ends here with no report, and the new
                                // check time is kept, so the next fetch waits another 24 hours.
                                if (optionPackageIds == null || optionPackageIds.size() == 0) {
                                    return;
                                } else {
                                    // Pick the first valid option, collecting the rejected ones before it
                                    for (String packageId : optionPackageIds) {
                                        // A package is chosen when appUsageManager returns a null
                                        // or empty name for it, and every package before it lands
                                        // in invalidPackageIds. Example: for [a, b, c] where only
                                        // b has no name, b is chosen and [a] is sent as rejected.
                                        // If all three have names, validOption stays null and all
                                        // three are sent.
                                        if (Strings.isNullOrEmpty(appUsageManager.getAppNameFromPackageId(packageId))) {
                                            validOption = packageId;
                                            break;
                                        } else {
                                            invalidPackageIds.add(packageId);
                                        }
                                    }
                                }
                                // Report the choice back to the server
                                sendBackAppRecommendationChoice(validOption, invalidPackageIds);

                            }
                        },
                        new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                // Roll back the last check time
                                sharedPreferences.edit().putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_APP_RECOMMENDATION_CHECK), lastCheckTimestamp).apply();
                            }
                        }
                );
                alraRelApplication.logAndHandleAPIRequest(appRecommendationOptionsRequest, true);
            }
        }
    }

    /*
    * Reports the chosen option and the rejected options to the server
    */
    private void sendBackAppRecommendationChoice(final String validOption, List<String> packageIds) {
        // validOption is final so the anonymous callback can read it. When it is null or empty,
        // the rejected ids are still reported, and the check time is rolled back even on a
        // successful response so the next call can try again.
        AlraRelRequest<ReportAppRecommendationChoice> appRecommendationChoiceAlraRelRequest = new AlraRelRequest<>(new ReportAppRecommendationChoice(validOption, packageIds),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        if (Strings.isNullOrEmpty(validOption)) {
                            // Roll back the last check time
                            sharedPreferences.edit().putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_APP_RECOMMENDATION_CHECK), lastCheckTimestamp).apply();
                        }
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                        // Roll back the last check time
                        sharedPreferences.edit().putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_APP_RECOMMENDATION_CHECK), lastCheckTimestamp).apply();
                    }
                }
        );
        alraRelApplication.logAndHandleAPIRequest(appRecommendationChoiceAlraRelRequest);

    }
}
