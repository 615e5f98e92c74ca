package com.alrarel.app.utilities.browser.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class GooglePlayStoreUtility implements PlayStoreUtilityBase {

    private UrlUtility urlUtility;
    private String destinationURL;
    private String parsedAndroidPackageId;
    /**
     * Expected package id from the offer, compared against the id parsed from destinationURL.
     */
    private String desireAndroidPackageId;
    private Activity activity; // For startActivity and string resource.
    private AlraRelApplication alraRelApplication; // Used for alraRelClient.
    private String offerId;			// Used for alraRelClient
	private final String TAG = "GooglePlayStoreUtility"; 

	public GooglePlayStoreUtility(AlraRelApplication alraRelAppl, Activity activity, UrlUtility urlUtility, 
	                                String packageId, String url_redirect, String offer_id) {
	    alraRelApplication = alraRelAppl;
	    this.activity = activity;
	    this.urlUtility = urlUtility;
	    desireAndroidPackageId = packageId;
	    destinationURL = url_redirect;
	    offerId = offer_id;
	    setPackageId();
	}

	@Override
	public boolean isURLValid() {
		return urlUtility.isGooglePlayURL(destinationURL);
	}

	@Override
	public void setPackageId() {
		parsedAndroidPackageId = urlUtility.getGooglePlayPackageId(destinationURL);
	}
	
	@Override
	public String getPackageId() {
    	return parsedAndroidPackageId;
    }

    @Override
    public boolean isPackageIDMatched()
    {
    	// When the URL has no id= parameter, the parsed id is empty and matches only an empty
    	// expected id.
    	return (desireAndroidPackageId.equals(parsedAndroidPackageId));
    }

    @Override
	public int open()
    {
    	int returnCode = 0;
		if (isURLValid()) {
            if (isPackageIDMatched()) {
                try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlUtility.getGooglePlayMarketUrl(parsedAndroidPackageId))));
					returnCode = BrowserStatus.LAUNCHED_PLAYSTORE;
					
				} catch (ActivityNotFoundException anfe) {
					alraRelApplication.getAlraRelClient().count(activity.getString(R.string.k2_browser), activity.getString(R.string.k3_browser_error_googleplaystore_not_found), offerId);
					returnCode = BrowserStatus.ERROR_LAUNCH_PLAYSTORE_NOT_FOUND;
				}
            } else {
            	// Notify package ID expectation
            	alraRelApplication.getAlraRelClient().count(activity.getString(R.string.k2_browser), activity.getString(R.string.k3_browser_error_mismatch_package_id),
            			offerId, desireAndroidPackageId, parsedAndroidPackageId);
            	returnCode = BrowserStatus.ERROR_LAUNCH_PLAYSTORE_MISMATCH_PACKAGE_ID;
            }
		} else {
			// Only the first 32 characters of a non-Play Store URL are sent to the counter before
			// returning -223.
			String truncatedUrl = destinationURL;
			if (destinationURL.length() > 32) {
				truncatedUrl = destinationURL.substring(0,32);
			}
			
			// Record invalid URL for notifying offer issue
			alraRelApplication.getAlraRelClient().count(activity.getString(R.string.k2_browser), activity.getString(R.string.k3_browser_error_googleplaystore_wrong_url), offerId, truncatedUrl);
			returnCode = BrowserStatus.ERROR_LAUNCH_PLAYSTORE_INVALID_URL;
		}
		return returnCode;
	}
    
	/**
	 * Builds the https Play Store page for the parsed id; open does not use it.
	 */
	public String getPlayStoreHTTPSUrl() {

		return urlUtility.getGooglePlayHttpsUrl(parsedAndroidPackageId);

    }

}
