/*
 * Classifies and rewrites offer URLs using fixed prefixes and regexes. It recognises Play Store
 * and intent links, APK downloads, whitelisted redirects and dotted custom schemes, and it
 * shortens addresses for counters. The instance holds only precompiled patterns and each call
 * makes its own Matcher, so calls share no mutable state. Every prefix test is case-sensitive and
 * anchored at the start of the string.
 */
package com.alrarel.app.utilities.browser.utility;

import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtility {

    private static final String TAG = "UrlUtility";

    private static final String GOOGLE_PLAY_HTTP = "http://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLAY_MARKET = "market://details?id=";
    private static final String ALRAREL_HTTP = "http://offers.example/";
    private static final String INTENT_LINK = "intent://";
    private static final String INTENT_LINK_POST  = "data:text/html,chromewebdata";
    private static final String APK_SUFFIX = ".apk";

    /**
     * Captures word characters and dots after the first "id=" in the string, e.g.
     * "details?id=com.a.b&hl=en" gives "com.a.b".
     */
    private final Pattern PACKAGE_ID_REGEX = Pattern.compile("id=([\\w\\.]*)"); 
    public static final Pattern APK_REGEX = Pattern.compile("[-\\w\\.]*\\.apk");
    private final Pattern URL_SCHEME_REGEX = Pattern.compile("[\\w|\\.]+://");
    /**
     * Group 1 is an optional scheme at the very start; group 2 is everything after it.
     */
    private final Pattern STRIP_PROTOCOL_REGEX = Pattern.compile("(\\A\\w+://)?(.*)");
	
	public boolean isGooglePlayURL(String url) {
		return  (url.startsWith(GOOGLE_PLAY_HTTP) || url.startsWith(GOOGLE_PLAY_HTTPS) || url.startsWith(GOOGLE_PLAY_MARKET));
	}
	
	/**
	 * Returns "" when the URL has no id= match.
	 */
	public String getGooglePlayPackageId(String url) {
		String idStr = "";
        Matcher m = PACKAGE_ID_REGEX.matcher(url);
        if (m.find()) {
        	idStr = m.group(1);
        }
        return idStr;
	}
	
	public String getGooglePlayMarketUrl(String packageId) {
		return GOOGLE_PLAY_MARKET + packageId;
	}
	
	public String getGooglePlayHttpsUrl(String pkgId) {
		return GOOGLE_PLAY_HTTPS + pkgId;
	}
	
	/** Checks for Google Play URL **/
	public boolean isPlayStoresUrl(String url) { 
		return isGooglePlayURL(url);
	}

	public boolean isIntentProtocol(String url) {
		return url.startsWith(INTENT_LINK);
	}

	/**
	 * True whenever ".apk" appears anywhere, query string included.
	 */
	public boolean isAPKfile (String url) {
		return url.contains(APK_SUFFIX);
	}
	
	/**
	 * Falls back to "offer_app.apk" only when there is no ".apk" substring; "x/.apk" yields
	 * ".apk".
	 */
	public String getAPKFileName(String url) {
		String apkFileName = "offer_app.apk";
		Matcher m = APK_REGEX.matcher(url);
		if (m.find()) apkFileName = m.group();
		return apkFileName;
	}
	
	public boolean isProtocolSupported(String url) {
		return (url.startsWith(GOOGLE_PLAY_MARKET) || isIntentProtocol(url));
	}
	
	/** URLs that are not supposed to trigger any action **/
    public boolean isURLIgnored(String url) {
    	return (url.startsWith(INTENT_LINK_POST));
    }

    /**
     * Builds a new array on every call, so callers may modify it.
     */
    public String[] getWhiteListUrlPrefix() {
    	return new String[]
    		{
    			GOOGLE_PLAY_HTTP,
    			GOOGLE_PLAY_HTTPS,
    			GOOGLE_PLAY_MARKET,
    			ALRAREL_HTTP,
    			INTENT_LINK
    		};
    }
    
    /**
     * The .apk test runs before the prefix loop, so any URL containing ".apk" passes whatever its
     * host.
     */
    public boolean isURLInWhiteList(String url) {
    	// Allow .apk file redirect as well.
    	if (url.contains(APK_SUFFIX) ) return true;
    	
    	for (String urlPrefix : getWhiteListUrlPrefix()) {
    		if (url.startsWith(urlPrefix)) return true;
    	}
    	return false;
    }
    
    /**
     * Returns "" for null or empty input, or when no scheme pattern is found.
     */
    public String getURLScheme(String url) {
    	if (Strings.isNullOrEmpty(url)) 
    		return "";
    	
		String scheme = "";
        Matcher m = URL_SCHEME_REGEX.matcher(url);
        if (m.find()) {
	        	try {
				scheme = m.group(0);
			} catch (Exception e) {
				// Assertion already done, this should not throw anything.
			}
        }
        return scheme;
    }
    
    public boolean isURLSchemePackageName(String url) {
    	String scheme = getURLScheme(url);
    	return (scheme.contains("."));
    }    
    
    // Strips the protocol and keeps at most 32 characters for the counter.
    public String stripForCounter(final String address) {
    	if (Strings.isNullOrEmpty(address))
    		return "";
    	
    	String truncatedPart = "";
        Matcher m = STRIP_PROTOCOL_REGEX.matcher(address);
        if (m.find()) {
	        	try {
				truncatedPart = m.group(2);
			} catch (Exception e) {
				// Assertion already done, this should not throw anything.
			}
        }
        
        if (Strings.isNullOrEmpty(truncatedPart)) 
        	return "";
        
    	if (truncatedPart.length() > 32) {
    		truncatedPart = truncatedPart.substring(0,32);
    	}
    	return truncatedPart;
    }
}
