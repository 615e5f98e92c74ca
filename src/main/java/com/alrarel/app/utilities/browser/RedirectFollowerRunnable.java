/*
 * Resolves an offer's campaign URL to where it leads and acts on the result. It follows HTTP
 * redirects by hand, tries to launch the final URL as an intent, store or APK link, then scans the
 * page body for such a link, and otherwise loads the page into a WebView. run drives these steps
 * in order: shouldContinueProcess fetches the destination into destinationPage, launchIfPossible
 * tries it, and detectValidRedirect tries the body. All steps share BROWSER_STATUS; a deeper step
 * may set it and a later one reads or replaces it. WebManager's URL memory stops loops and counts
 * redirects, and failures are tracked before going back to the home screen with an error.
 */
package com.alrarel.app.utilities.browser;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.app.utilities.browser.utility.UrlUtility;
import com.alrarel.client.model.Offer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedirectFollowerRunnable implements Runnable {
    private static final String TAG = "RedirectFollower";

    private AlraRelApplication alraRelApplication;

    private WebManager webManager;
    private UrlUtility urlUtility;
    private BaseAlraRelActionBarActivity activity;
    /**
     * Starts at 0 so that shouldContinueProcess can tell whether followRedirect recorded a
     * specific negative error code.
     */
    private int BROWSER_STATUS = 0;
    private Offer offer;
    /**
     * Set by shouldContinueProcess and read by run and launchWebView; null when following failed.
     */
    private Webpage destinationPage;
    private WebView webView;

    private final Pattern POSSIBLE_URI_REGEX = Pattern.compile("\"((?:https?://play\\.google\\.com/store/apps/details\\?id=|market://|intent://|https?://[^\"]*?\\.apk)[^\"]*?)\"");

    public RedirectFollowerRunnable(AlraRelApplication alraRelApplication, WebManager webManager, WebView webView, Offer offer) {
        this.alraRelApplication = alraRelApplication;
        this.webManager = webManager;
        this.webView = webView;
        // activity and urlUtility are copied from webManager here, so its setUp must run before
        // this constructor.
        this.activity = webManager.getActivity();
        this.urlUtility = webManager.getUrlUtility();
        this.offer = offer;
    }

    /**
     * followRedirect does blocking network I/O, which Android does not allow on the main thread.
     * launchWebView posts its WebView work back to the UI thread.
     */
    public void run() {
        if (!shouldContinueProcess()) {
            webManager.trackBrowserStatusOnError(BROWSER_STATUS);
            webManager.goBackToHomePageAndDisplayError(offer.getOfferId());
        } else {
            // The final URL itself is tried first. A non-negative status means it was launched,
            // and only the redirect statistic is recorded.
            BROWSER_STATUS = webManager.launchIfPossible(offer, destinationPage);
            if (BROWSER_STATUS >= 0) {
                webManager.trackRedirectStatistic(offer.getOfferId());
            } else {
                // The page body is searched only when the final URL could not be launched.
                BROWSER_STATUS = detectValidRedirect(destinationPage);
                // SHOULD_LAUNCH_WEBVIEW means show the page in the web view. Other non-negative
                // values mean a link from the body was launched.
                if (BROWSER_STATUS <= -1) {
                    webManager.trackBrowserStatusOnError(BROWSER_STATUS);
                    webManager.goBackToHomePageAndDisplayError(offer.getOfferId());
                } else if (BROWSER_STATUS == BrowserStatus.SHOULD_LAUNCH_WEBVIEW) {
                    launchWebView();
                }
            }
        }
    }

    private void launchWebView() {
        // Nothing happens if the activity is no longer active, and no error is tracked in that
        // case.
        if (activity.isActivityActive()) {
            // Uses the campaign URL when there is no destination page or the page has no URL.
            final String originURL =
                    destinationPage == null || Strings.isNullOrEmpty(destinationPage.getUrl()) ?
                            offer.getCampaignUrl() :
                            destinationPage.getUrl();
            alraRelApplication.getWebViewHelper().prepareForOffer(webManager, offer, originURL);
            final WebViewClient webViewClient = alraRelApplication.getWebViewHelper().getWebViewClient();
            // WebView methods must be called on the UI thread, so configuration and loading are
            // posted there. The client is fetched beforehand, after prepareForOffer has set it up
            // for this offer.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setWebViewClient(webViewClient);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.loadUrl(originURL);
                }
            });
        }
    }

    private boolean shouldContinueProcess() {
        // Runs the whole redirect chain synchronously. It returns true only when a page was
        // reached and the activity is still active, leaving FOLLOWED_REDIRECT in BROWSER_STATUS.
        boolean shouldContinue = false;
        destinationPage = followRedirect(offer.getCampaignUrl());
        // A failed follow keeps any negative code set inside followRedirect. Only a status that is
        // still non-negative becomes ERROR_FOLLOW_REDIRECT.
        if (destinationPage == null) {
            if (BROWSER_STATUS >= 0) {
                BROWSER_STATUS = BrowserStatus.ERROR_FOLLOW_REDIRECT;
            }
        } else if (!activity.isActivityActive()) {
            BROWSER_STATUS = BrowserStatus.ACTIVITY_NOT_ACTIVE;
        } else {
            BROWSER_STATUS = BrowserStatus.FOLLOWED_REDIRECT;
            shouldContinue = true;
        }
        return shouldContinue;
    }

    private Webpage followRedirect(String address) {
        // Follows one hop and recurses on the Location header, returning the last page reached or
        // null. A whitelisted URL is not fetched and yields a page holding only its URL. Each hop
        // goes through memorizeUrl, so a repeated URL returns null and ends the chain.
        Webpage webpage = null;
        // stop on empty or already visited urls
        if (!webManager.memorizeUrl(address)) {
            webpage = null;
        } else {
            if (urlUtility.isURLInWhiteList(address)) {
                webpage = new Webpage(address);
            } else {
                URL url;
                HttpURLConnection conn = null;
                InputStream webSource = null;
                int httpStatus = 0;
                try {
                    url = new URL(address);
                    conn = (HttpURLConnection) url.openConnection();
                    // Redirects are followed by hand so that each hop is memorized and tracked.
                    conn.setInstanceFollowRedirects(false);
                    // getInputStream runs before getResponseCode. For an error status
                    // HttpURLConnection throws here, which leaves webSource null and leads to
                    // ERROR_FOLLOW_REDIRECT_NULL_WEBSOURCE.
                    webSource = conn.getInputStream();
                    httpStatus = conn.getResponseCode();
                } catch (MalformedURLException e) {
                    Log.e(TAG, "Malformed URL at: " + address);
                    BROWSER_STATUS = BrowserStatus.ERROR_FOLLOW_REDIRECT_MALFORMED_URL;
                    // new URL fails before any connection is opened, so there is nothing to
                    // disconnect on this early return.
                    return null;
                } catch (IOException e) {
                    // Falls through. A failed open leaves conn null, and a failed read leaves
                    // webSource null.
                    e.printStackTrace();
                }
                // check conn and stream and determine next action
                if (conn == null) {
                    BROWSER_STATUS = BrowserStatus.ERROR_FOLLOW_REDIRECT_NULL_CONNECTION;
                } else if (webSource == null) {
                    BROWSER_STATUS = BrowserStatus.ERROR_FOLLOW_REDIRECT_NULL_WEBSOURCE;
                } else {
                    try {
                        // Any status outside 300 to 399, including 200, is treated as the final
                        // page.
                        if (httpStatus >= 300 && httpStatus < 400) {
                            webSource.close();
                            String location = conn.getHeaderField("Location");
                            // A relative Location is resolved against this URL; one with a scheme
                            // (market://, intent://) is followed as it is.
                            if (location != null && !location.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) {
                                // A relative Location such as "/next" becomes an absolute URL on
                                // the same host. A bad value throws MalformedURLException, an
                                // IOException, which the catch below reports as CONNECTION_FAILED.
                                location = new URL(conn.getURL(), location).toString();
                            }
                            // A missing Location header gives null, which memorizeUrl rejects, so
                            // this follow ends as a failure.
                            webpage = followRedirect(location);
                        } else {
                            String webPageContent = "";
                            // APK bodies are not read. The page keeps empty content, which
                            // detectValidRedirect answers with SHOULD_LAUNCH_WEBVIEW.
                            if (!urlUtility.isAPKfile(address)) {
                                webPageContent = getBodyContent(webSource, address);
                            }
                            webSource.close();
                            webpage = new Webpage(address, webPageContent);
                        }
                    } catch (IOException e) {
                        BROWSER_STATUS = BrowserStatus.ERROR_FOLLOW_REDIRECT_CONNECTION_FAILED;
                    }
                }
                // Runs after every fetch except the malformed-URL return, including after a
                // recursive follow.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return webpage;
    }

    private String getBodyContent(InputStream webSource, String url) {
        // Uses the platform default charset and joins lines without their line breaks.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(webSource));
        String line;
        StringBuilder content = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error Reading URL: " + url);
            // A read error discards whatever was already read, so the page is treated as having no
            // content.
            return "";
        }

        return content.toString();
    }

    // Looks for a store, intent or apk link in the page body and tries to launch it;
    // returns SHOULD_LAUNCH_WEBVIEW when the page should be shown in the web view instead
    private int detectValidRedirect(Webpage webpage) {
        int status;
        if (webpage == null || Strings.isNullOrEmpty(webpage.getContent())) {
            status = BrowserStatus.SHOULD_LAUNCH_WEBVIEW;
            return status;
        }
        String redirectAddress = ""; // init redirect url
        Matcher matcher = POSSIBLE_URI_REGEX.matcher(webpage.getContent());
        // Only the first match is used, even if the body holds more links.
        if (matcher.find()) {
            try {
                redirectAddress = matcher.group(1);
            } catch (Exception e) {
                redirectAddress = "";
            }
        }

        // Also gives SHOULD_LAUNCH_WEBVIEW when no link was found (redirectAddress stays "") or
        // the link was already visited.
        if (!webManager.memorizeUrl(redirectAddress)) {
            status = BrowserStatus.SHOULD_LAUNCH_WEBVIEW;
        } else {
            // The Webpage carries only a URL, so launchIfPossible decides by the URL's type alone.
            status = webManager.launchIfPossible(offer, new Webpage(redirectAddress));
            // Launch failures fall back to the web view, except
            // ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID, which is passed on as an error.
            if (status < 0 && status != BrowserStatus.ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID) {
                status = BrowserStatus.SHOULD_LAUNCH_WEBVIEW;
            }
        }

        return status;
    }

}
