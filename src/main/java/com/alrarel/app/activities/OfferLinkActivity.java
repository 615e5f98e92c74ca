/*
 * On every resume it runs the base resume step, logs a marker naming this screen, then passes
 * itself to handleOfferLink; it holds no state of its own.
 */
package com.alrarel.app.activities;

import com.alrarel.app.AlraRelApplication;

/**
 * Hands offer deep links to the deep linking helper.
 */
public class OfferLinkActivity extends BaseAlraRelActivity {

    public static final String TAG = "OfferLinkActivity";

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        AlraRelApplication.logToCrashlytics("onResume: OfferLinkActivity");

        mApplication.getDeepLinkingHelper().handleOfferLink(this);
    }
}
