/*
 * Runs as a periodic job that every fifteen minutes checks whether a new-bundle activity message
 * is due and, if so, sends it. The three getters give the PeriodicJobReceiver base this receiver's
 * class, intent action and interval, and performPeriodicJob does the work. Nothing is sent unless
 * the member is in the bundle experiment and a stored bundle exists.
 */
package com.alrarel.app.receivers;

import android.content.Context;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.OfferBundleHelper;
import com.alrarel.client.model.OfferBundle;

public class NewBundleGCMCheckReceiver extends PeriodicJobReceiver {
    private static final String INTENT_ACTION = "com.alrarel.app.NEW_BUNDLE_GCM_CHECK_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return NewBundleGCMCheckReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        return Constants.FIFTEEN_MINUTES;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        OfferBundleHelper offerBundleHelper = alraRelApplication.getOfferBundleHelper();
        // Outside the bundle experiment the data source is never read, so a run does nothing.
        if (offerBundleHelper.inBundleExperiment()) {
            OfferBundle offerBundle = alraRelApplication.getBundledOfferDataSource().getBundle();
            if (offerBundle != null && offerBundleHelper.isItTimeToSendNewBundleActivityGCM(offerBundle)) {
                // The bundle is marked through the helper before the message goes out.
                offerBundleHelper.setOfferBundleNewActivityGCMSentOrNewBundleSeen(offerBundle);
                String earnText = alraRelApplication.getStringFormatManager().formatAmount(offerBundle.getRewardAmount());
                // When no member id is stored, the message is sent with an empty id.
                String memberId = alraRelApplication.getSharedPreferences()
                        .getString(SharedPreferenceKeys.MEMBER_ID, "");
                offerBundleHelper.sendNewBundleActivityGCM(earnText, memberId);
            }
        }
    }
}
