/*
 * Builds the sharing dialog shown after a top-up. The header shows the rewarded amount from the
 * arguments, the referral text depends on a stored incentive flag, and the share manager fills the
 * grid with share targets bound to the created dialog. onCreateDialog caches the application,
 * client and preferences in fields that onResume and onStart later read, so it must run first, as
 * the dialog fragment lifecycle ensures. onResume records a view count each time the dialog
 * resumes, and onStart marks the post-top-up prompt as seen.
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
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.client.Client;

public class SocialShareDialog extends BaseAlraRelDialogFragment {
    public static String TAG = SocialShareDialog.class.getSimpleName();
    AlraRelApplication mApplication;
    ShareManager shareManager;
    Activity mActivity;
    Client mAlraRelClient;
    SharedPreferences mSharedPreferences;

    /**
     * Starts as TOP_UP_DIALOG, the only State value, which is the case onStart checks before
     * writing its preference flags.
     */
    State dialogState = State.TOP_UP_DIALOG;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        mApplication = (AlraRelApplication)getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Bundle arguments = getArguments();
        mActivity = getActivity();
        mAlraRelClient = mApplication.getAlraRelClient();
        mSharedPreferences = mApplication.getSharedPreferences();
        shareManager = mApplication.getShareManager();
        final AlertDialog dialog;

        final View layoutView = inflater.inflate(R.layout.dialog_social_share, null);

        TextView headerView = (TextView)layoutView.findViewById(R.id.social_share_header);
        // Arguments are read without a null check, so the fragment must be created with an
        // argument bundle.
        String rewardedAmount = arguments.getString("rewarded_amount");
        headerView.setText(getHeaderText(rewardedAmount));

        TextView referralIntroView = (TextView)layoutView.findViewById(R.id.new_activation_referral_incent_intro);
        TextView referralDetailsView = (TextView)layoutView.findViewById(R.id.new_activation_referral_incent_details);
        // When the flag is set, the details line shows the share manager's reward description and
        // the disclaimer is shown. Otherwise a generic text is used, the details are blanked and
        // the disclaimer is removed from the layout (GONE, not INVISIBLE).
        Boolean incentivized = mSharedPreferences.getBoolean("com.alrarel.app.new_activation_referrals_incentivized", false);
        TextView disclaimer = (TextView)layoutView.findViewById(R.id.nar_reward_disclaimer);
        if (incentivized) {
            referralIntroView.setText(R.string.social_share_dialog_referral_incentive_intro);
            referralDetailsView.setText(shareManager.getShareActivityDescription());
            disclaimer.setVisibility(View.VISIBLE);
        } else {
            referralIntroView.setText(getString(R.string.share_dialog_generic_share_text));
            referralDetailsView.setText("");
            disclaimer.setVisibility(View.GONE);
        }

        // The cancel listener is empty because AlertDialog dismisses itself on any button press.
        builder.setView(layoutView)
                .setNegativeButton(R.string.facebook_share_dialog_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });

        // The dialog is created before the share buttons are set up because setShareButtons
        // receives it as its last argument.
        dialog = builder.create();

        // Uses the same prompt key as the view count in onResume, so shares and views are counted
        // under one prompt.
        shareManager.setShareButtons(getActivity(), BaseShareManager.ShareOrigin.SOCIAL_SHARE_DIALOG, (ExpandableHeightGridView) layoutView.findViewById(R.id.top_up_applist), false, null, null, null, getPromptKeyForCounter(), dialog);
        final ScrollView scrollView = (ScrollView) layoutView.findViewById(R.id.social_share_scrollview);
        scrollView.smoothScrollTo(0,0);

        return dialog;
    }

    private String getHeaderText(String amount) {
        return getString(R.string.facebook_share_dialog_top_up_text, amount);
    }

    public void setState(State state) {
        this.dialogState = state;
    }

    public State getDialogState() {
        return dialogState;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The amount defaults to 0 and is sent as text, so 0 becomes "0.0" through Float.toString.
        Float narAmountUsd = mSharedPreferences.getFloat("com.alrarel.app.new_activation_referrals_amount_usd", 0);
        mAlraRelClient.count(getString(R.string.k2_referral), getString(R.string.k3_referrer), getPromptKeyForCounter(), getString(R.string.k5_view_prompt), narAmountUsd.toString());
    }

    private String getPromptKeyForCounter() {
        return getString(R.string.k4_first_topup_prompt);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialogState().equals(State.TOP_UP_DIALOG)) {
            // Without a stored member id, string concatenation appends the word "null" to the key.
            final String memberId = mSharedPreferences.getString("com.alrarel.app.id", null);
            mSharedPreferences.edit().putBoolean("com.alrarel.app.seen_top_up_success_referral." + memberId, true).apply();
            // Goes through personalizedPrefKey and is set to false, turning off the post-top-up
            // prompt flag.
            mSharedPreferences.edit().putBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.show_nar_prompt_post_topup_success"), false).apply();
        }
    }

    public enum State {
        TOP_UP_DIALOG
    }
}
