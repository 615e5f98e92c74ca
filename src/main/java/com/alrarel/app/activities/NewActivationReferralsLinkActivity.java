/*
 * On each resume it runs the base resume step, logs a marker, then passes itself to the deep
 * linking helper's new-activation referral handler and keeps no state.
 */
package com.alrarel.app.activities;

import com.alrarel.app.AlraRelApplication;

public class NewActivationReferralsLinkActivity extends BaseAlraRelActivity {

    public static final String TAG = "NewActivationReferralsLinkLinkActivity";

    @Override
    public void onActivityResume() {

        super.onActivityResume();
        AlraRelApplication.logToCrashlytics("onResume: NewActivationReferralsLinkLinkActivity");

        mApplication.getDeepLinkingHelper().handleNewActivationReferralLink(this);

    }
}
