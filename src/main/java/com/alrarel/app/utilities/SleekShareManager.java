/*
 * Builds the share link for referrals and counts share events. The link is the HTTP host plus the
 * download path segment, with member code, traffic code and referred offer id added as query
 * parameters only when they are non-empty. The member code comes from a personalized
 * shared-preference key unless the caller passes an override.
 */
package com.alrarel.app.utilities;

import android.content.res.Resources;
import android.net.Uri;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;

public class SleekShareManager extends BaseShareManager {

    public SleekShareManager(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    @Override
    public String getGateWayToMarketPlace(String trafficCode, String offerId, String memberCodeOverride) {
        Resources resources = alraRelApplication.getResources();
        String memberCodeToSend = getMemberCode();
        // Any non-null override wins, even an empty one; an empty override then drops the member
        // code parameter.
        if(memberCodeOverride != null) {
            memberCodeToSend = memberCodeOverride;
        }
        String host = alraRelInformation.getAlraRelHttpHost();
        Uri.Builder builder = Uri.parse(host).buildUpon();

        // The path segment is appended as already encoded.
        builder.appendEncodedPath(resources.getString(R.string.url_segment_kraken_download));
        if(!Strings.isNullOrEmpty(memberCodeToSend)) {
            builder.appendQueryParameter(resources.getString(R.string.param_member_code), memberCodeToSend);
        }

        // Set traffic code if present
        if(!Strings.isNullOrEmpty(trafficCode)) {
            builder.appendQueryParameter(resources.getString(R.string.param_traffic_code_non_colliding), trafficCode);
        }

        if(!Strings.isNullOrEmpty(offerId)) {
            // Set Offer ID if present
            builder.appendQueryParameter(resources.getString(R.string.param_referred_offer_id), offerId);
        }

        return builder.build().toString();
    }

    @Override
    public String getMemberCode() {
        String referralCodeKey = SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.REFER_EARN_REFERRAL_CODE);
        // When no code is stored, "" is returned, so no member code is sent or shown.
        return alraRelApplication.getSharedPreferences().getString(referralCodeKey, "");
    }

    @Override
    protected void collectShareEventData(String packageName, String trafficCode) {
        Resources resources = alraRelApplication.getResources();
        // A cut of 10 is reported when none is stored under the personalized key.
        int percentageCut = sharedPreferences.getInt(
                SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.REFER_EARN_PERCENTAGE_CUT),
                10);

        // Each share counts once, with the package name and the percentage cut as a string.
        client.count(
                client.getSessionId(),
                resources.getString(R.string.k1_worker_referrals),
                Integer.valueOf(1),
                resources.getString(R.string.k2_worker_referral_user_a),
                resources.getString(R.string.k3_worker_referral_share_sent),
                packageName,
                Integer.toString(percentageCut)
        );
    }
}
