/*
 * Supplies the app-specific parts of sharing on top of BaseShareManager: the referral download
 * link, the member code it embeds, share analytics, a highlighted card for one fixed share target,
 * and reactivation reward text. getMemberCode reloads the inherited memberCode field, and
 * getGateWayToMarketPlace falls back on that field. The link therefore uses whichever code was
 * last loaded.
 */
package com.alrarel.app.utilities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

import java.util.List;

public class ShareManager extends BaseShareManager {


    public ShareManager(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
    }

    @Override
    public String getGateWayToMarketPlace(String trafficCode, String offerId, String memberCodeOverride) {
        String currentMemberCode = memberCode;
        // A non-null override wins even when blank. An override of "" leaves the member code
        // parameter out instead of using the stored code.
        if (memberCodeOverride != null) {
            currentMemberCode = memberCodeOverride;
        }
        Resources res = alraRelApplication.getResources();
        String host = alraRelInformation.getAlraRelHttpHost();
        // The link is the HTTP host, then a path segment from resources appended as-is without
        // further encoding, then the query parameters. Each parameter is added only when its value
        // is not blank.
        Uri.Builder builder = Uri.parse(host).buildUpon();
        builder.appendEncodedPath(res.getString(R.string.url_segment_kraken_download));
        
        if (!Strings.isBlank(currentMemberCode)) {
            builder.appendQueryParameter(res.getString(R.string.param_member_code), currentMemberCode);
        }
        
        if (!Strings.isBlank(trafficCode)) {
            builder.appendQueryParameter(res.getString(R.string.param_traffic_code_non_colliding), trafficCode);
        }
        
        if (!Strings.isBlank(offerId)) {
            builder.appendQueryParameter(res.getString(R.string.param_referred_offer_id), offerId);
        }

        return builder.build().toString();
    }
    
    @Override
    public String getMemberCode() {
        // Rereads the stored member code on every call and caches it in the inherited field.
        memberCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.member_code", null);
        // When no code is stored, one is derived from the stored id. An IllegalArgumentException
        // from that conversion leaves an empty code, and the link then has no member code
        // parameter.
        if (Strings.isBlank(memberCode)) {
            String id = "";
            try {
                id = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", "");
                memberCode = MemberCode.memberIdToCode(id);
            } catch (IllegalArgumentException iae) {
                memberCode = "";
            }
        }
        return memberCode;
    }

    @Override
    protected void collectShareEventData(String packageName, String trafficCode) {
        // Each share sends two counters. One carries the referral source and narAmountUsd; the
        // other is tied to the stored auth token and adds the target's share traffic code.
        client.count(getString(R.string.k2_referral), getString(R.string.k3_referrer), referralSource,
                getString(R.string.k5_initiate_share), narAmountUsd.toString());

        client.count(sharedPreferences.getString("com.alrarel.app.auth_token", ""), getString(R.string.k1_referral),
                Integer.valueOf(1),
                getString(R.string.k2_referrer_initiate_share), "kraken",
                referralSource,
                getShareSourceTrafficCode(packageName), narAmountUsd.toString());

        // Fabric
        callFabricShareEvent(getShareSourceTrafficCode(packageName), getShareSourceStringForFabric());
    }

    public void setupHighlightedShareCard(ImageView iconView, TextView newTextView, TextView titleTextView, CardView card) {
        try {
            final PackageManager packageManager = alraRelApplication.getPackageManager();
            // Only activities that handle the share intent are considered. The card therefore
            // appears only when the fixed target package is installed and can receive that intent.
            List<ResolveInfo> shareActivities = packageManager.queryIntentActivities(getShareIntent(), 0);

            ResolveInfo shareActivity = null;

            // The loop has no break, so when several activities match, the last one's name is
            // used.
            for (ResolveInfo resolveInfo : shareActivities) {
                if (resolveInfo.activityInfo.packageName.equals("com.lenovo.anyshare.gps")) {
                    shareActivity = resolveInfo;
                }
            }

            if (shareActivity != null) {
                // The icon and label come from the application entry, not the matched activity.
                // Both lookups run before any view changes, so a NameNotFoundException leaves the
                // views untouched.
                Drawable icon = packageManager.getApplicationIcon("com.lenovo.anyshare.gps");
                ApplicationInfo shareAppInfo = packageManager.getApplicationInfo("com.lenovo.anyshare.gps", 0);
                final Resources resources = alraRelApplication.getResources();
                String label = (String) packageManager.getApplicationLabel(shareAppInfo);
                final String name = shareActivity.activityInfo.name;
                // The icon size integer resource is converted through ViewUtils.convertPixelsByDPI
                // and used for both width and height.
                int iconSizePx = ViewUtils.convertPixelsByDPI(alraRelApplication, alraRelApplication.getResources().getInteger(R.integer.share_icon_social_share_size));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
                layoutParams.gravity = Gravity.CENTER;
                iconView.setLayoutParams(layoutParams);
                iconView.setImageDrawable(icon);
                titleTextView.setText(resources.getString(R.string.highlighted_share_option_title, label));
                newTextView.setVisibility(View.VISIBLE);

                // A click logs a counter with the package name, then hands the package and the
                // matched activity name to handleItemClick.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.count(getString(R.string.k1_referral),
                                getString(R.string.k2_highlighted_share_card_click),
                                "com.lenovo.anyshare.gps");
                        handleItemClick("com.lenovo.anyshare.gps", name);

                    }
                };

                card.setOnClickListener(onClickListener);
                // The card is made visible only here. When no activity matches, its visibility
                // stays as the caller set it.
                card.setVisibility(View.VISIBLE);

            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // App not installed; the card stays hidden
        }
    }

    /**
     * The share screen's description (the same text as getShareActivityDescription).
     */
    public String getNewShareActivityDescription() {
        return getShareActivityDescription();
    }

    /**
     * What a member earns for bringing back a friend who stopped using the app; null when there
     * is no such reward.
     */
    public String getReactivationReferralText() {
        com.alrarel.client.model.ReferralData referralData = getReferralData();
        // Returns null when the data is missing, the currency is missing, or the amount is 0 or
        // less. For example, an amount of 0 gives null rather than a zero-value headline.
        if (referralData == null || referralData.getReactivationCurrencyCode() == null || referralData.getReactivationAmount() <= 0) {
            return null;
        }
        // The amount is formatted with its currency by the app's string format manager and placed
        // into the headline string resource.
        String amount = alraRelApplication.getStringFormatManager().formatAmount(referralData.getReactivationAmount(), referralData.getReactivationCurrencyCode());
        return alraRelApplication.getString(R.string.reactivation_referral_fragment_headline, amount);
    }
}
