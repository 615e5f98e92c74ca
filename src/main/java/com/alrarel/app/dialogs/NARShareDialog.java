/*
 * Builds a share dialog whose title, description and share buttons come from the application's
 * ShareManager. Arguments say whether the share points to an offer, which offer it is, and where
 * the dialog was opened from. initialize fills the fields lazily before onCreateDialog uses them,
 * and each helper reads the arguments with the same defaults. After the dialog is built, it
 * reports a view event with the referral source and the stored referral amount.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.ExpandableHeightGridView;
import com.alrarel.app.utilities.BaseShareManager;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

public class NARShareDialog extends BaseAlraRelDialogFragment {

    public static String TAG = NARShareDialog.class.getSimpleName();

    AlraRelApplication mAlrarelApplication;
    ShareManager shareManager;
    SharedPreferences mSharedPreferences;
    Activity mActivity;
    Client mAlraRelClient;

    /**
     * Argument key for whether the share points to an offer. Every read of it defaults to true
     * when the key is missing.
     */
    public static String pointToAnOfferKey = "point_to_an_offer";
    /**
     * Argument key for where the dialog was opened from. getReferralSource turns a blank value
     * into "unknown".
     */
    public static String dialogSourceKey = "dialog_source";

    /**
     * Each field is set only while it is null, so repeated calls keep the existing values.
     * getActivity must be non-null here, and mAlrarelApplication is filled first because the next
     * three lookups use it.
     */
    protected void initialize(){
        if (mAlrarelApplication == null) {
            mAlrarelApplication = (AlraRelApplication) getActivity().getApplication();
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = mAlrarelApplication.getSharedPreferences();
        }
        if (mAlraRelClient == null) {
            mAlraRelClient = mAlrarelApplication.getAlraRelClient();
        }
        if (mActivity == null) {
            mActivity = getActivity();
        }

        if (shareManager == null) {
            shareManager = mAlrarelApplication.getShareManager();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        initialize();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_offer_share, null);

        updateDialogText(view);

        builder.setTitle(getDialogTitle())
        .setView(view)
        .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();

        TextView disclaimer = (TextView) view.findViewById(R.id.nar_reward_disclaimer);
        // The reward disclaimer is shown only when this stored flag is true. A missing flag reads
        // as false and hides it.
        if (mSharedPreferences.getBoolean("com.alrarel.app.new_activation_referrals_incentivized", false)) {
            disclaimer.setVisibility(View.VISIBLE);
        } else {
            disclaimer.setVisibility(View.GONE);
        }

        // ShareManager also gets the built dialog. Offer id, title and incentive come straight
        // from the arguments, so they are null when absent.
        shareManager.setShareButtons(
            getActivity(),
            BaseShareManager.ShareOrigin.NAR_SHARE_DIALOG,
            (ExpandableHeightGridView) view.findViewById(R.id.offer_share_applist),
            getArguments().getBoolean(pointToAnOfferKey, true),
            getArguments().getString("offer_id"),
            getArguments().getString("offer_title"),
            getArguments().getString("offer_incentive"),
            getReferralSource(),
            dialog
        );

        // Scroll to the top
        ScrollView offerShareScrollView = (ScrollView) view.findViewById(R.id.offer_share_scrollview);
        offerShareScrollView.smoothScrollTo(0, 0);

        // A missing amount reads as 0, and Float.toString then sends "0.0" to count.
        Float narAmount = mSharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0);
        mAlraRelClient.count(
            getString(R.string.k2_referral),
            getString(R.string.k3_referrer),
            getReferralSource(),
            getString(R.string.k5_view_prompt),
            narAmount.toString()
        );

        return dialog;
    }

    // returns the dialog header depending on whether the share points to an offer
    protected String getDialogTitle() {
        // A missing flag means true, matching the read in updateDialogText and the one passed to
        // setShareButtons.
        Boolean pointToAnOffer = getArguments().getBoolean(pointToAnOfferKey, true);
        return shareManager.getShareDialogHeader(pointToAnOffer);
    }

    // sets the dialog text depending on whether the share points to an offer
    protected void updateDialogText(View view) {
        Boolean pointToAnOffer = getArguments().getBoolean(pointToAnOfferKey, true);
        TextView descText = (TextView) view.findViewById(R.id.dialog_offer_share_description);
        descText.setText(shareManager.getShareDialogDescription(pointToAnOffer));
    }

    protected String getReferralSource() {
        // getString returns null when the key is absent. Any value that Strings.isBlank rejects is
        // replaced below, so count and setShareButtons always get a non-blank source.
        String referralSource = getArguments().getString(dialogSourceKey);
        if (Strings.isBlank(referralSource)) {
            referralSource = "unknown";
        }

        return referralSource;
    }
}
