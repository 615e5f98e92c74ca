/*
 * Status codes returned by the redirect and launch steps, plus their mapping to short strings for
 * counters. Callers such as WebViewHelper.handleURL branch only on the sign and a few specific
 * codes. The hundreds digit groups the step (1xx redirects, 2xx launches), and within launches the
 * tens digit names the target: 21x intent links, 22x Play Store, 23x browsers, 24x APK downloads.
 * An error usually mirrors its success code with a minus sign, e.g. 220 and -220.
 */
package com.alrarel.app.utilities.browser.utility;

public class BrowserStatus {

	/** Action states
	 *  Generic success is 0 and generic failure is -1.
	 *  Negative values are errors, positive values are detailed successes.
	 */
	
	public static final int GENERAL_SUCCESS = 0;

    /**
     * Positive, so it passes the non-negative success test in handleURL.
     */
    public static final int SHOULD_LAUNCH_WEBVIEW = 1; 
    
    public static final int GENERAL_ERROR = -1;

    /**
     * A general-level error, outside the 1xx and 2xx groups.
     */
    public static final int ACTIVITY_NOT_ACTIVE = -2;

    // 1xx - redirects 
    public static final int FOLLOWED_REDIRECT = 110;
    /**
     * Redirect errors start at -110, the negation of FOLLOWED_REDIRECT, and count down through
     * -114.
     */
    public static final int ERROR_FOLLOW_REDIRECT = -110;
    public static final int ERROR_FOLLOW_REDIRECT_MALFORMED_URL = -111;
    public static final int ERROR_FOLLOW_REDIRECT_NULL_CONNECTION = -112;
    public static final int ERROR_FOLLOW_REDIRECT_NULL_WEBSOURCE = -113;
    public static final int ERROR_FOLLOW_REDIRECT_CONNECTION_FAILED = -114;

    // 2xx - launches
    public static final int ERROR_LAUNCH_GENERIC = -200;
    /**
     * Failures that happen before any target is chosen sit at -200 to -202.
     */
    public static final int ERROR_LAUNCH_NULL_OFFER = -201;
    public static final int ERROR_LAUNCH_NULL_DESTINATION_PAGE = -202;
    public static final int LAUNCHED_INTENT_LINK = 210;
    public static final int ERROR_LAUNCH_INTENT_LINK = -210;
    public static final int LAUNCHED_PLAYSTORE = 220;
    public static final int ERROR_LAUNCH_PLAYSTORE_NOT_SUPPORTED = -220;
    public static final int ERROR_LAUNCH_PLAYSTORE_NOT_FOUND = -221;
    /**
     * handleURL treats this code alone by returning home with an error and skipping the fallback.
     */
    public static final int ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID = -222;
    public static final int ERROR_LAUNCH_PLAYSTORE_INVALID_URL = -223;
    public static final int LAUNCHED_EMBEDDED_BROWSER = 230;
    public static final int LAUNCHED_SYSTEM_BROWSER = 231;
    public static final int LAUNCHED_APK_DOWNLOAD = 240;
    public static final int ERROR_LAUNCH_APK_NULL_DM_REQUEST = -241;
    public static final int ERROR_LAUNCH_APK_INVALID_DOWNLOAD_ID = -242;

    
	/**
	 * Every constant declared above has its own case; any other value gives "undefined_" followed
	 * by the number, e.g. 5 becomes "undefined_5" and -300 becomes "undefined_-300".
	 */
	public static String getStatus(int status) {
		String statusString;
		switch (status) {
			case ERROR_FOLLOW_REDIRECT: statusString = "err_redirect"; break;
			case ERROR_FOLLOW_REDIRECT_CONNECTION_FAILED: statusString = "err_redirect_connection_failed"; break;
			case ERROR_FOLLOW_REDIRECT_MALFORMED_URL: statusString = "err_redirect_malformed_url"; break;
			case ERROR_FOLLOW_REDIRECT_NULL_CONNECTION: statusString = "err_redirect_null_conn"; break;
			case ERROR_FOLLOW_REDIRECT_NULL_WEBSOURCE: statusString = "err_redirect_null_websource"; break;
			case ERROR_LAUNCH_APK_INVALID_DOWNLOAD_ID: statusString = "err_launch_apk_invalid_download_id"; break;
			case ERROR_LAUNCH_APK_NULL_DM_REQUEST: statusString = "err_launch_apk_null_dm_req"; break;
			case ERROR_LAUNCH_GENERIC: statusString = "err_launch_generic"; break;
			case ERROR_LAUNCH_INTENT_LINK: statusString = "err_launch_intent_link"; break;
			case ERROR_LAUNCH_NULL_DESTINATION_PAGE: statusString = "err_launch_null_dest_page"; break;
			case ERROR_LAUNCH_NULL_OFFER: statusString = "err_launch_null_offer"; break;
			case ERROR_LAUNCH_PLAYSTORE_INVALID_URL: statusString = "err_launch_ps_invalid_url"; break;
			case ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID: statusString = "err_launch_ps_mismatch_package_id"; break;
			case ERROR_LAUNCH_PLAYSTORE_NOT_FOUND: statusString = "err_launch_ps_not_found"; break;
			case ERROR_LAUNCH_PLAYSTORE_NOT_SUPPORTED: statusString = "err_launch_ps_not_supported"; break;
			case FOLLOWED_REDIRECT: statusString = "followed_redirect"; break;
			case GENERAL_ERROR: statusString = "error"; break;
			case GENERAL_SUCCESS: statusString = "success"; break;
			case SHOULD_LAUNCH_WEBVIEW: statusString = "should_launch_webview"; break;
			case ACTIVITY_NOT_ACTIVE: statusString = "activity_not_active"; break;
			case LAUNCHED_APK_DOWNLOAD: statusString = "launched_apk_download"; break;
			case LAUNCHED_EMBEDDED_BROWSER: statusString = "launched_embedded_browser"; break;
			case LAUNCHED_INTENT_LINK: statusString = "launched_intent_link"; break;
			case LAUNCHED_PLAYSTORE: statusString = "launched_ps"; break;
			case LAUNCHED_SYSTEM_BROWSER: statusString = "launched_system_browser"; break;
			default: statusString = "undefined_"+status; break;
		}
		return statusString;
	}
}
