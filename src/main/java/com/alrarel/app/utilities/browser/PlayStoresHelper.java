/*
 * Opens a Google Play link for one offer, first through GooglePlayStoreUtility. When the Play
 * Store app is not found, it opens the link's https form through WebManager's fallback launcher.
 * Any store link that is not a Google Play link is rejected with
 * ERROR_LAUNCH_PLAYSTORE_NOT_SUPPORTED.
 */
package com.alrarel.app.utilities.browser;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.app.utilities.browser.utility.GooglePlayStoreUtility;
import com.alrarel.app.utilities.browser.utility.UrlUtility;
import com.alrarel.client.model.Offer;

public class PlayStoresHelper {
    private static final String TAG = "PlayStoreHelper";
    private AlraRelApplication alraRelApplication;
    private BaseAlraRelActionBarActivity activity;
    private UrlUtility urlUtility;
    private Offer offer;
    /**
     * launch overwrites this with the https form when it falls back.
     */
    private String playStoreUrl;

    public PlayStoresHelper(AlraRelApplication alraRelApplication,
                            BaseAlraRelActionBarActivity activity,
                            UrlUtility urlUtility,
                            Offer offer,
                            String playStoreUrl) {
        this.alraRelApplication = alraRelApplication;
        this.activity = activity;
        this.urlUtility = urlUtility;
        this.offer = offer;
        this.playStoreUrl = playStoreUrl;
    }

    /**
     * Returns the status from the store utility, from the fallback launcher, or the unsupported
     * code. Each call builds a new GooglePlayStoreUtility from the offer's package id and offer
     * id.
     */
    public int launch() {
        int status;
        // Store links that are not Google Play links are not handled here.
        if (urlUtility.isGooglePlayURL(playStoreUrl)) {
            GooglePlayStoreUtility gps = new GooglePlayStoreUtility(alraRelApplication, activity, urlUtility, offer.getAndroidPackageId(), playStoreUrl, offer.getOfferId());
            status = gps.open();
            // Play Store app not available, fall back to the https url
            if (status == BrowserStatus.ERROR_LAUNCH_PLAYSTORE_NOT_FOUND) {
                playStoreUrl = gps.getPlayStoreHTTPSUrl();
                // WebManager never chooses its embedded browser, so this opens the system browser.
                // It returns ACTIVITY_NOT_ACTIVE if the activity has gone.
                status = alraRelApplication.getWebManager().launchFallback(playStoreUrl);
            }
        } else {
            status = BrowserStatus.ERROR_LAUNCH_PLAYSTORE_NOT_SUPPORTED;
        }
        return status;
    }
}
