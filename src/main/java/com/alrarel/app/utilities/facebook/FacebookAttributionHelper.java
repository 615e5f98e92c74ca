/*
 * Records where an install came from by fetching the deferred app link from the Facebook SDK and
 * reporting the outcome to the analytics client. A persisted fetch counter is increased on every
 * call and sent with each report. The link's target URL is passed to the deep-linking helper. Each
 * of the three outcomes that has link data marks APPLINK_FETCHED in shared preferences; a null
 * result records nothing.
 */
package com.alrarel.app.utilities.facebook;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;
import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.BaseHelper;

public class FacebookAttributionHelper extends BaseHelper {
    public static final int APPLINK_FETCH_THRESHOLD = 24;

    public FacebookAttributionHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void recordInstallSource() {
        // The counter starts at 1 and is written back increased before the asynchronous fetch, so
        // the first call reports 1 and stores 2. The handler uses this captured value, not the
        // stored one.
        final int applinkFetchCount = sharedPreferences.getInt(SharedPreferenceKeys.APPLINK_FETCH_COUNT, 1);
        sharedPreferences.edit().putInt(SharedPreferenceKeys.APPLINK_FETCH_COUNT, applinkFetchCount + 1).apply();
        // Fetch the deferred app link and record the install attribution from its campaign parameters
        AppLinkData.fetchDeferredAppLinkData(alraRelApplication,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            // The native URL carried in the app link's argument bundle. If it is
                            // empty or missing, there is no target to parse.
                            String targetUrl = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");
                            if (Strings.isNullOrEmpty(targetUrl)) {
                                // Reports the link-failure outcome twice: as a session count, and
                                // as a debug count tagged with the fetch number.
                                client.count(client.getSessionId(),
                                        getString(R.string.k1_install_attribution),
                                        1,
                                        getString(R.string.k2_facebook_attribution),
                                        getString(R.string.k3_install_attribution_failure_link));
                                client.count(getString(R.string.k2_install_attribution_debug),
                                        getString(R.string.k3_install_attribution_failure_link),
                                        String.valueOf(applinkFetchCount));
                                // The fetch is marked done even on this failure path, just as on
                                // the other two outcomes.
                                sharedPreferences.edit().putBoolean(SharedPreferenceKeys.APPLINK_FETCHED, true).apply();
                            } else {
                                Uri targetUri = Uri.parse(targetUrl);
                                // The whole target URI becomes the active deep link before its
                                // query parameters are read.
                                alraRelApplication.getDeepLinkingHelper().setActiveDeepLinkFromUri(targetUri);
                                String campaignType = targetUri.getQueryParameter("campaign_type");
                                String campaignId = targetUri.getQueryParameter("campaign_id");
                                String deferredLinkId = targetUri.getQueryParameter("deferred_link_id");
                                // The deferred_link_id replaces the active deep link only on the
                                // first fetch, when the captured counter is 1. Later fetches keep
                                // the URI set above.
                                if (!Strings.isNullOrEmpty(deferredLinkId) && applinkFetchCount == 1) {
                                    alraRelApplication.getDeepLinkingHelper().setActiveDeepLink(deferredLinkId);
                                }
                                // Campaign values are counted only when neither campaign_type
                                // nor campaign_id is null or empty. Otherwise the params-failure
                                // outcome is recorded.
                                if (!Strings.isNullOrEmpty(campaignType) && !Strings.isNullOrEmpty(campaignId)) {
                                    // Success path: campaign type and id are sent as the
                                    // attribution values, and the debug count records the Facebook
                                    // attribution key with the fetch number.
                                    client.count(client.getSessionId(),
                                            getString(R.string.k1_install_attribution),
                                            1,
                                            getString(R.string.k2_facebook_attribution),
                                            campaignType,
                                            campaignId);
                                    client.count(getString(R.string.k2_install_attribution_debug),
                                            getString(R.string.k2_facebook_attribution),
                                            String.valueOf(applinkFetchCount));
                                    sharedPreferences.edit().putBoolean(SharedPreferenceKeys.APPLINK_FETCHED, true).apply();
                                } else {
                                    client.count(client.getSessionId(),
                                            getString(R.string.k1_install_attribution),
                                            1,
                                            getString(R.string.k2_facebook_attribution),
                                            getString(R.string.k3_install_attribution_failure_params));
                                    client.count(getString(R.string.k2_install_attribution_debug),
                                            getString(R.string.k3_install_attribution_failure_params),
                                            String.valueOf(applinkFetchCount));
                                    sharedPreferences.edit().putBoolean(SharedPreferenceKeys.APPLINK_FETCHED, true).apply();
                                }
                            }
                        }
                    }
                });
    }
}
