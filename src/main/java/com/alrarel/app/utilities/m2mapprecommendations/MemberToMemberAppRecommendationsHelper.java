/*
 * Decides when to ask the member for an app recommendation and which app to ask about. The check
 * runs only with the feature flag on and at least 24 hours after the last recorded ask. It gathers
 * the package ids already asked about, fetches the member's top apps, drops unsuitable ones, and
 * hands the rest on to be picked at random and asked. The ask's callback stores the id and the
 * time in shared preferences, and the next check reads them.
 */
package com.alrarel.app.utilities.m2mapprecommendations;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.member.GetTopApps;
import com.alrarel.client.api.member.GetTopAppsResponse;
import com.alrarel.client.api.member.m2mapprecommendations.MemberToMemberAppRecommendationAsk;
import com.alrarel.client.model.Offer;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MemberToMemberAppRecommendationsHelper {
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private OfferDataSource offerDataSource;
    private ExperimentManager experimentManager;
    private AppUsageManager appUsageManager;

    /**
     * Pulls the collaborators from the application once; every later call and both request
     * callbacks reuse them.
     */
    public MemberToMemberAppRecommendationsHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.offerDataSource = alraRelApplication.getOfferDataSource();
        this.experimentManager = alraRelApplication.getExperimentManager();
        this.appUsageManager = alraRelApplication.getAppUsageManager();
    }

    public boolean isFlagOn() {
        return experimentManager.isFeatureFlagEnabled(R.string.m2m_app_recommendations_ff);
    }

    public void checkForAppRecommendationAsk() {
        // If flag is enabled
        if (isFlagOn()) {

            long now = new Date().getTime();
            // Defaults to 0 when no ask is stored, so the first check always passes the 24-hour
            // test.
            long lastAskRecommendationTimestamp = sharedPreferences.getLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_M2M_APP_RECOMMENDATION_ASK), 0L);

            // If it's been 24 hours since we last asked for App Recommendations
            if (now - lastAskRecommendationTimestamp >= TimeUnit.HOURS.toMillis(24)) {

                // Copied into a new set because Android forbids changing the set that getStringSet
                // returns. Apps already asked about for feedback are merged in so they are skipped
                // as well.
                final Set<String> askedRecommendations = new HashSet<>(sharedPreferences.getStringSet(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.ASKED_M2M_APP_RECOMMENDATIONS), new HashSet<String>()));
                askedRecommendations.addAll(sharedPreferences.getStringSet(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.APP_FEEDBACKS_ASKED), new HashSet<String>()));

                // Retrieve top apps from API
                AlraRelRequest<GetTopApps> getTopAppsAlraRelRequest = new AlraRelRequest<>(new GetTopApps(alraRelApplication.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, "")), new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        // Assumes this request's response carries a GetTopAppsResponse. The member
                        // id above was read with the plain MEMBER_ID key and an empty default, not
                        // through personalizedPrefKey.
                        GetTopAppsResponse topAppsResponse = (GetTopAppsResponse) response.getApiResponse();
                        List<String> topAppsPackageIds = topAppsResponse.getTopApps();

                        // Filter out unwanted apps. AlraRel apps, apps without a known name and promoted apps are not good app recommendations.
                        List<Offer> offers = offerDataSource.getAllOffers();
                        Set<String> promotedAppPackageIds = new HashSet<>();
                        for (Offer offer : offers) {
                            promotedAppPackageIds.add(offer.getAndroidPackageId());
                        }
                        // Removes entries from the fetched list in place through the iterator.
                        Iterator itr = topAppsPackageIds.iterator();
                        while (itr.hasNext()) {
                            String packageId = (String) itr.next();
                            if (packageId.startsWith("com.alrarel") || Strings.isNullOrEmpty(appUsageManager.getAppNameFromPackageId(packageId)) || promotedAppPackageIds.contains(packageId)) {
                                itr.remove();
                            }
                        }

                        // Filter out apps that we have asked before
                        Set<String> topApps = new HashSet<>(topAppsPackageIds);
                        // Building a set drops duplicate ids. performAppRecommendationAsk does the
                        // asked-before filtering and also changes this set.
                        performAppRecommendationAsk(topApps, askedRecommendations);
                    }
                });
                alraRelApplication.logAndHandleAPIRequest(getTopAppsAlraRelRequest, true);
            }
        }
    }

    /**
     * Removes asked ids from topApps, for example {a, b, c} minus {b} leaves {a, c}, then picks
     * one at random. An empty result leaves the id empty and nothing is sent.
     */
    private void performAppRecommendationAsk(Set<String> topApps, Set<String> askedRecommendations) {
        topApps.removeAll(askedRecommendations);
        String selectedPackageId = "";
        if (topApps.size() > 0) {
            selectedPackageId = getRandomStringFromSet(topApps);
        }

        // If we have an app we can ask
        if (!Strings.isNullOrEmpty(selectedPackageId)) {
            // Needed because selectedPackageId is reassigned and so cannot be captured by the
            // anonymous callback.
            final String finalSelectedPackageId = selectedPackageId;
            AlraRelRequest<MemberToMemberAppRecommendationAsk> memberToMemberAppRecommendationAskAlraRelRequest = new AlraRelRequest<>(new MemberToMemberAppRecommendationAsk(selectedPackageId), new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    // Add app to already asked
                    Set<String> askedAppRecommendations = new HashSet<>(sharedPreferences.getStringSet(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.ASKED_M2M_APP_RECOMMENDATIONS), new HashSet<String>()));
                    // Preferences are read again when the response arrives, so ids stored since
                    // the check began are kept.
                    askedAppRecommendations.add(finalSelectedPackageId);
                    // This is the only place the set and timestamp are written, so the 24-hour
                    // wait restarts only after an ask's callback runs. When no candidate is found,
                    // nothing is written and the next check fetches again.
                    sharedPreferences.edit().putStringSet(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.ASKED_M2M_APP_RECOMMENDATIONS), askedAppRecommendations)
                                            .putLong(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.LAST_M2M_APP_RECOMMENDATION_ASK), new Date().getTime())
                                            .apply();
                }
            });
            alraRelApplication.logAndHandleAPIRequest(memberToMemberAppRecommendationAskAlraRelRequest, true);
        }
    }

    // Retrieve random item from set of packageIds
    private String getRandomStringFromSet(Set<String> set) {
        // Draws an index from 0 to size minus 1 and walks the set's iteration order to it; for
        // example, size 3 and index 2 return the third element. The caller passes only non-empty
        // sets, since nextInt throws on zero.
        int size = set.size();
        int item = new Random().nextInt(size);
        int i = 0;
        for (String s: set) {
            if (i == item) {
                return s;
            }
            i++;
        }
        return null;
    }
}
