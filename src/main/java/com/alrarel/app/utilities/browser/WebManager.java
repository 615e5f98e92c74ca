/*
 * Holds per-offer browsing state for redirect following and launches the resolved URL. setUp must
 * be called for each offer before the other methods. It sets the activity, offer, a fresh URL
 * memory and the start time that load times are measured from, and several methods use these
 * fields without null checks. memorizeUrl builds the ordered list of visited URLs that gives
 * redirect counts and the current URL. launchIfPossible routes a URL to the intent, store or APK
 * helper, launchFallback opens a browser, the track methods send counters through the client, and
 * the error methods post an event that opens the home screen with a message.
 */
package com.alrarel.app.utilities.browser;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.BrowserActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.app.utilities.browser.utility.UrlUtility;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;

public class WebManager {
    private static final String TAG = "WebManager";
    private AlraRelApplication alraRelApplication;

    /**
     * Wall-clock start set by setUp; load times are measured from it in milliseconds.
     */
    private long redirectStartTime;
    /**
     * Visited URLs in arrival order with no duplicates. Index 0 is the first URL memorized, which
     * is not counted as a redirect.
     */
    private ArrayList<String> urlPath;
    private UrlUtility urlUtility;
    private BaseAlraRelActionBarActivity activity;
    private Offer offer;

    public WebManager(AlraRelApplication application) {
        this.alraRelApplication = application;
    }

    public void setUp(BaseAlraRelActionBarActivity activity, Offer offer) {
        // Resets all per-offer state, so reusing one WebManager for a new offer starts a fresh
        // redirect count and timer.
        this.activity = activity;
        this.offer = offer;
        urlPath = new ArrayList<>();
        redirectStartTime = System.currentTimeMillis();
        urlUtility = new UrlUtility();
    }

    /*
    *    Purpose:
    *      Launch offer URI if posible
    * */
    public int launchIfPossible(Offer offer, Webpage destinationPage) {
        // ERROR_LAUNCH_GENERIC remains when the URL is none of intent, store or apk. These are
        // checked in that order, so an intent link takes precedence over a store or apk match.
        int status = BrowserStatus.ERROR_LAUNCH_GENERIC; // no launchable url type
        if (offer == null) {
            status = BrowserStatus.ERROR_LAUNCH_NULL_OFFER;
        } else if (destinationPage == null) {
            status = BrowserStatus.ERROR_LAUNCH_NULL_DESTINATION_PAGE;
        } else {
            String destinationUrl = destinationPage.getUrl();
            if(urlUtility.isIntentProtocol(destinationUrl)) {
                // The intent link is counted before it is opened, whatever the open returns.
                alraRelApplication.getAlraRelClient().count(
                        activity.getString(R.string.k2_browser),
                        activity.getString(R.string.k3_browser_intent_link),
                        offer.getOfferId());
                IntentLinkHelper intentLinkHelper = new IntentLinkHelper(alraRelApplication, activity, offer);
                status = intentLinkHelper.open(destinationUrl);
            } else if (urlUtility.isPlayStoresUrl(destinationUrl)) {
                PlayStoresHelper playStoresHelper = new PlayStoresHelper(alraRelApplication, activity, urlUtility, offer, destinationUrl);
                status = playStoresHelper.launch();
            } else if (urlUtility.isAPKfile(destinationUrl)) {
                DownloadAPKHelper downloadAPKHelper = new DownloadAPKHelper(alraRelApplication, activity, urlUtility, offer, destinationUrl);
                status = downloadAPKHelper.download();
            }
        }

        return status;
    }

    /**
     * Called by PlayStoresHelper when the Play Store app is missing.
     */
    public int launchFallback(String originUrl) {
        int status;
        // Nothing is tracked when the activity is no longer active.
        if (!activity.isActivityActive()) {
            status = BrowserStatus.ACTIVITY_NOT_ACTIVE;
        } else {
            if (isViewableInEmbeddedBrowser()) {
                Intent browser = new Intent(activity.getApplicationContext(), BrowserActivity.class);
                browser.putExtra(
                        "start_offer_campaign_url",
                        originUrl);
                activity.startActivity(browser);
                status = BrowserStatus.LAUNCHED_EMBEDDED_BROWSER;
            } else {
                // Launch to system browser
                Intent launchFallBackBrowser = new Intent("android.intent.action.VIEW", Uri.parse(originUrl));
                // ACTION_VIEW lets the system pick an app for the URI; startActivity throws
                // ActivityNotFoundException if no app can handle it.
                activity.startActivity(launchFallBackBrowser);
                status = BrowserStatus.LAUNCHED_SYSTEM_BROWSER;
            }
            trackFallbackBehavior(status);
        }
        return status;
    }

    /**
     * Always false, so launchFallback always opens the system browser and returns
     * LAUNCHED_SYSTEM_BROWSER.
     */
    private boolean isViewableInEmbeddedBrowser() {
        return false;
    }

    /**
     * True only for a URL not yet seen in this run. Repeated URLs, or null or empty ones, return
     * false, and that ends redirect following.
     */
    public boolean memorizeUrl(String url) {
        boolean memorized = false;
        if (!Strings.isNullOrEmpty(url)) {
            if (urlPath == null) {
                urlPath = new ArrayList<>();
            }

            // contains does an exact string match, so URLs differing only in case or a trailing
            // slash count as different.
            if (!urlPath.contains(url)) {
                // save full url to url memory
                urlPath.add(url);
                // Tracked after adding, so the count logged is this URL's position: the first URL
                // logs "0" and the next logs "1".
                trackUrlRedirection(url);
                memorized = true;
            }
        }
        return memorized;
    }

    public int getRedirectCount() {
        if (urlPath == null) {
            return 0;
        }

        // The campaign URL plus two hops gives three entries and a count of 2. An empty list gives
        // -1, which getCurrentUrl guards against.
        return urlPath.size() - 1; // the first url in memory is not a redirect
    }

    public String getRedirectCountString() {
        return Integer.toString(getRedirectCount());
    }

    public String getCurrentUrl() {
        // Returns the last entry, because getRedirectCount is size minus one; "error" when nothing
        // was memorized.
        return urlPath != null && urlPath.size() > 0 ? urlPath.get(getRedirectCount()) : "error";
    }

    private void trackUrlRedirection(String url) {
        if (urlPath != null && urlPath.size() > 0) {
            String redirectCount = getRedirectCountString();
            String loadTime = getLoadTimeString();
            Log.i(TAG, "( " + redirectCount + " ): " + loadTime + " ms." + " Arriving @ " + url);
            // The URL goes through stripForCounter before counting. This reads activity and offer,
            // which setUp must have set.
            alraRelApplication.getAlraRelClient().count(
                    activity.getString(R.string.k2_browser),
                    activity.getString(R.string.k3_browser_redirection_history),
                    offer.getOfferId(),
                    urlUtility.stripForCounter(url),
                    redirectCount);

        }
    }

    public void trackRedirectStatistic(String offerId) {
        // Records the total load time and redirect count at the moment the final URL was launched.
        alraRelApplication.getAlraRelClient().count(
                activity.getString(R.string.k2_browser),
                activity.getString(R.string.k3_browser_offer_stat),
                offerId, getLoadTimeString(),
                getRedirectCountString());
    }

    /*
     * Used by launchFallback to track how the fallback page was opened.
     */
    public void trackFallbackBehavior(int status) {
        // Load time is taken when the fallback opened, measured from setUp's start time.
        alraRelApplication.getAlraRelClient().count(
           activity.getString(R.string.k2_browser),
           activity.getString(R.string.k3_browser_fallback),
           offer.getOfferId(),
           getLoadTimeString(),
           BrowserStatus.getStatus(status));
    }

    public void trackBrowserStatusOnError(int status) {
        alraRelApplication.getAlraRelClient().count(
                activity.getString(R.string.k2_browser),
                activity.getString(R.string.k3_browser_error_browser_status),
                offer.getOfferId(),
                BrowserStatus.getStatus(status));
    }

    // Go back to home screen and display a message.
    public void goBackToHomePageAndDisplayError(Integer messageId, String offerId) {
        // A null message id falls back to the generic error text.
        if (messageId != null) {
            alraRelApplication.getBus().post
                    (new OttoEvents.GoToActivityEvent(HomeActivity.class, offerId,
                    activity.getString(messageId)));
        } else {
            goBackToHomePageAndDisplayError(offerId);
        }

    }

    public void goBackToHomePageAndDisplayError(String offerId) {
        // Posts on the application bus, so the subscriber that handles GoToActivityEvent does the
        // navigation, not this method.
        alraRelApplication.getBus().post
                (new OttoEvents.GoToActivityEvent(HomeActivity.class, offerId,
                        activity.getString(R.string.browser_generic_error)));
    }


    public long getRedirectStartTime() {
        return redirectStartTime;
    }

    public long getLoadTime() {
        // Milliseconds since setUp. Before setUp, redirectStartTime is 0, so this returns the
        // current epoch time.
        return System.currentTimeMillis() - redirectStartTime;
    }

    public String getLoadTimeString() {
        return Long.toString(getLoadTime());
    }

    public Offer getOffer() {
        return offer;
    }

    public BaseAlraRelActionBarActivity getActivity() {
        return activity;
    }

    public UrlUtility getUrlUtility() {
        return urlUtility;
    }

}
