/*
 * Picks a started DUO offer whose app the member has stopped using, gated by the duo reminder
 * experiment. getLanguishingDUOOffer keeps the started offers that have a CPE offer id beginning
 * with "duo_", then checks the member's engagement record for each. It returns the first offer
 * that has been idle past the variant's threshold and still has compensation left. That offer's
 * engagement timestamp is reset to now and saved.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;

import java.util.Date;
import java.util.List;

public class DUOReminderHelper {

    private String mExperimentName;
    private AlraRelApplication mAlraRelApplication;
    private SharedPreferences mSharedPreferences;

    public DUOReminderHelper(AlraRelApplication alrarelApplication) {
        mAlraRelApplication = alrarelApplication;
        mSharedPreferences = mAlraRelApplication.getSharedPreferences();
        if (alrarelApplication.getResources() != null) {
            // Without resources, the experiment name stays null.
            mExperimentName = mAlraRelApplication.getResources().getString(R.string.duo_reminder_v2);
        }
    }

    public Offer getLanguishingDUOOffer() {
        OfferDataSource offerDataSource = mAlraRelApplication.getOfferDataSource();
        APKEngagementDataSource apkEngagementDataSource = mAlraRelApplication.getAPKEngagementDataSource();

        List<Offer> startedOffers = offerDataSource.getAllOffersByStatus(OfferStatus.STARTED);
        List<Offer> startedDUOOffers = Lists.newArrayList();
        APKEngagement apkEngagement;

        String memberId = mSharedPreferences.getString(SharedPreferenceKeys.MEMBER_ID, null);
        long now = new Date().getTime();
        int variant = mAlraRelApplication.getExperimentManager().getExperimentVariant(mExperimentName);

        // A missing member id, or a variant of 0 or less, turns the feature off and returns null.
        if (!Strings.isNullOrEmpty(memberId) && variant > 0) {
            for (Offer offer : startedOffers) {
                List<CpeOffer> cpeOffers = offer.getCpeList();
                if (cpeOffers != null && !cpeOffers.isEmpty()) {
                    for (CpeOffer cpeOffer : offer.getCpeList()) {
                        if (cpeOffer.getOfferId().startsWith("duo_")) {
                            startedDUOOffers.add(offer);
                            // Stops at the first matching CPE so each offer is added only once.
                            break;
                        }
                    }
                }
            }

            for (Offer offer : startedDUOOffers) {
                apkEngagement = apkEngagementDataSource.getMemberAPKEngagementByPackageId(offer.getAndroidPackageId(), memberId);

                if (apkEngagement != null) {
                    long dataUsedTimestamp = apkEngagement.getDataUsedLastTimestamp();
                    // A timestamp of 0 or less means no data use is recorded. The idle threshold
                    // grows with the variant: variant 1 needs more than 2 × A_DAY_IN_MILLISECONDS
                    // since last use, and variant 2 more than 3 ×.
                    boolean isLanguishing = dataUsedTimestamp > 0 && now > Constants.A_DAY_IN_MILLISECONDS * (variant+1) + dataUsedTimestamp;
                    boolean hasCompensationLeft = !offer.getEarnedCompensation().equals(offer.getMaxCompensation());

                    if (isLanguishing && hasCompensationLeft) {
                        // Saving now as the last-use time restarts the idle window, so later calls
                        // skip this offer until it has been idle again.
                        apkEngagement.setDataUsedLastTimestamp(now);
                        apkEngagementDataSource.updateAPKEngagement(apkEngagement);
                        return offer;
                    }
                }
            }
        }

        return null;
    }
}
