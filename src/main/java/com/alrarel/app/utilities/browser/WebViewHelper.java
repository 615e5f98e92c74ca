/*
 * Runs an offer's WebView redirect chain. It watches each page the WebView starts or is asked to
 * load, and when a URL matches the UrlUtility whitelist it stops loading and asks WebManager to
 * launch it. If that launch fails, or no match arrives before the fallback timer fires, it falls
 * back to the origin URL. prepareForOffer must run first: it binds the manager, offer and origin,
 * clears launched and starts the timer, and getWebViewClient returns null until then. The volatile
 * launched flag is shared by the WebView callbacks and the timer thread, and once it is set later
 * callbacks stop acting. Page and SSL errors count the failure and return home instead.
 */
package com.alrarel.app.utilities.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.app.utilities.browser.utility.UrlUtility;
import com.alrarel.client.model.Offer;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewHelper extends BaseHelper {

	private static final String TAG = "WebViewHelper";
	
	private BaseAlraRelActionBarActivity activity;
	private Offer offer;
	private WebManager webManager;
	private Timer fallback;
	private String originUrl;
	private UrlUtility urlUtility;
	private String offerId;
	/**
	 * Set by whichever path acts first (launch, fallback or an error); the WebView callbacks and
	 * getLaunched read it without the lock.
	 */
	private volatile boolean launched = false;
	
	public WebViewHelper(AlraRelApplication alraRelApplication) {
		super(alraRelApplication);
	}

	public void prepareForOffer(WebManager manager, Offer offer, String origin) {
		this.webManager = manager;
		this.activity = manager.getActivity();
		this.urlUtility = manager.getUrlUtility();
		// The stored offer is taken from the manager, while offerId on the next line comes from
		// the offer argument.
		this.offer = manager.getOffer();
		this.offerId = offer.getOfferId();
		this.originUrl = origin;
		this.launched = false;
		scheduleFallback();
	}

	/**
	 * Cancels any pending timer before creating a new one, so only the latest schedule can fire;
	 * every URL accepted by the callbacks therefore restarts the countdown.
	 */
	private void scheduleFallback() {
		// Start a timer for fallback
		if (fallback != null) {
			fallback.cancel();
		}
		fallback = new Timer();
		fallback.schedule(new TimerTask() {

			@Override
			public void run() {
				// Check-and-set under the instance lock, as in handleURL, so the timer and a
				// whitelisted URL cannot both proceed; whichever loses returns without acting.
				synchronized (WebViewHelper.this) {
					if (launched) {
						return;
					}
					launched = true;
				}
				fallbackBehavior();
			}
		}, Constants.BROWSER_WEBVIEW_FALLBACK_TIMEOUT);
	}
	
	/**
	 * Acts only on whitelisted URLs; any other URL returns with launched untouched, so the WebView
	 * keeps navigating and the timer keeps counting.
	 */
	private void handleURL(WebView view, String url) {
		Webpage webpage = null;
		if (urlUtility.isURLInWhiteList(url)) {
			// Stop load immediately to avoid repeating url loading and fall back launching.
			synchronized (this) {
				if (launched) {
					return;
				}
				launched = true;
			}
			// Cancels the timer once launched is claimed; a task that already started would still
			// return early because launched is set.
			fallback.cancel();
			view.stopLoading();
    		
    		// Redirect
			webpage = new Webpage(url);
			// The result follows the BrowserStatus signs: 220 (Play Store opened) or any other
			// non-negative value is tracked as a redirect, -222 (package id mismatch) goes home
			// with an error and no fallback, and any other negative such as -221 is tracked and
			// then falls back to the origin URL.
			int status = webManager.launchIfPossible(offer, webpage);
			
			// Check redirect status and act accordingly
    		if (status >= 0) {
    			webManager.trackRedirectStatistic(offerId);
			} else if (status == BrowserStatus.ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID) {
				// Don't fallback if shown error message
				webManager.goBackToHomePageAndDisplayError(offerId);
    		} else {
	    		webManager.trackBrowserStatusOnError(status);			
    			fallbackBehavior();
			}
		}
	}

	/**
	 * Public so callers can force the fallback; setting launched makes the client ignore further
	 * navigation, and WebManager's status for the origin URL is returned.
	 */
	public int fallbackBehavior() {
		this.launched = true;
		return webManager.launchFallback(this.originUrl);
	}
	
	/**
	 * Turns a WebViewClient error code into a fixed tag for the error counter; codes not listed,
	 * like ERROR_UNKNOWN itself, become error_unknown.
	 */
	private String getWebViewClientErrorString(int errorCode) {
		String errorString;
		
		switch (errorCode) {
			case WebViewClient.ERROR_AUTHENTICATION: 
				errorString = "error_authentication";
				break;
			case WebViewClient.ERROR_BAD_URL:
				errorString = "error_bad_url";
				break;
			case WebViewClient.ERROR_CONNECT:
				errorString = "error_connect";
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
				errorString = "error_failed_ssl_handshake";
				break;
			case WebViewClient.ERROR_FILE:
				errorString = "error_file";
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				errorString = "error_file_not_found";
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
				errorString = "error_host_lookup";
				break;
			case WebViewClient.ERROR_IO:
				errorString = "error_io";
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				errorString = "error_proxy_authentication";
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				errorString = "error_redirect_loop";
				break;
			case WebViewClient.ERROR_TIMEOUT:
				errorString = "error_timeout";
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
				errorString = "error_too_many_requests";
				break;
			case WebViewClient.ERROR_UNKNOWN:
				errorString = "error_unknown";
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				errorString = "error_unsupported_auth_scheme";
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				errorString = "error_unsupported_scheme";
				break;
			default:
				errorString = "error_unknown";
				break;
		}
		
		return errorString;
	}
	
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Acts only before launch and when memorizeUrl accepts the URL; the timer is restarted
			// before the whitelist check.
			if (!launched && webManager.memorizeUrl(url)) {
				scheduleFallback();
				handleURL(view,url);
			}
		}
	    
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!launched) {
				boolean returnVal = true;
				if (webManager.memorizeUrl(url)) {
					scheduleFallback();
					handleURL(view,url);
					// Re-reads launched because handleURL may have just set it.
					if (!launched && !webManager.getUrlUtility().isURLSchemePackageName(url)) {
						returnVal = false;
					}
				} else {
					returnVal = false;
				}
				return returnVal;
			} else {
				return true;
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels the load; the failure is then counted for the offer,
			// launched stops the timer and later callbacks, and the user is sent home with an
			// error.
			super.onReceivedSslError(view, handler, error);
			alraRelApplication.getAlraRelClient().count(activity.getString(R.string.k2_browser), activity.getString(R.string.k3_browser_error_ssl_receive_error), offerId);
			launched = true;
			webManager.goBackToHomePageAndDisplayError(offerId);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (!urlUtility.isProtocolSupported(failingUrl) && !urlUtility.isURLSchemePackageName(failingUrl)) {
				alraRelApplication.getAlraRelClient().count(activity.getString(R.string.k2_browser), activity.getString(R.string.k3_browser_error_receive_error), offerId, getWebViewClientErrorString(errorCode));
				launched = true;
				webManager.goBackToHomePageAndDisplayError(offerId);
			}
		}
			
	};

	/**
	 * Null until prepareForOffer has set the activity.
	 */
	public WebViewClient getWebViewClient() {
		WebViewClient webClient = null;
		if (activity != null) {
			webClient = webViewClient;
		}
		return webClient;
	}

	/**
	 * Volatile read, valid from any thread.
	 */
	public boolean getLaunched() {
		return launched;
	}
}
