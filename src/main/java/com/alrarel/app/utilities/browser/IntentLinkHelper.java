package com.alrarel.app.utilities.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.browser.utility.BrowserStatus;
import com.alrarel.client.model.Offer;

import java.net.URISyntaxException;

/**
 *         <p/>
 *         Handles app links that do not start with "http" or "https".
 *         Currently these fall back to opening the offer's campaign url.
 */
public class IntentLinkHelper {
    private static final String TAG = "IntentLinkHelper";
    private Activity activity;
    private Offer offer;
    private AlraRelApplication alraRelApplication;

    public IntentLinkHelper(AlraRelApplication alraRelApplication, Activity activity, Offer offer) {
        this.alraRelApplication = alraRelApplication;
        this.activity = activity;
        this.offer = offer;
    }

    /**
     * The url is ignored. Every link opens the offer's campaign url, and LAUNCHED_INTENT_LINK is
     * returned.
     */
    public int open(String url) {
        defaultOpen();

        return BrowserStatus.LAUNCHED_INTENT_LINK;
    }


    /**
     * defaultOpen opens the offer's campaign url
     */
    private void defaultOpen() {
        // ACTION_VIEW lets the system choose the handling app. startActivity throws
        // ActivityNotFoundException if no app can open it.
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getCampaignUrl()));
        activity.startActivity(i);
        return;
    }

    // Returns null if the url can't be parsed as an intent
    private Intent parseIntent(String url) {

        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
        }
        return intent;
    }

}
