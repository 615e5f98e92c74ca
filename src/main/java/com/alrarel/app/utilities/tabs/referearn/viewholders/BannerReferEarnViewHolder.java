/*
 * Binds the banner row, whose button either shares a referral or explains that none are left. The
 * constructor keeps the layout's original button text and builds the share listener once. That
 * lets populateReferee switch the button between the two modes each time the row is rebound. A
 * share click records a count event that includes the stored percentage cut, then opens the share
 * screen.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.activities.SleekShareActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.referearn.ReferEarnDialogNoReferralsLeft;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.client.Client;

public class BannerReferEarnViewHolder extends ReferEarnViewHolder {

    @BindView(R.id.referrals_remaining)
    TextView referralsRemainingView;

    @BindView(R.id.refer_friends_button)
    Button referFriendsButton;

    @BindView(R.id.referral_bonus_text_view)
    TextView referralBonusTextView;

    /**
     * Read from preferences in populateReferee and sent as the last count argument. It stays 0
     * until the first populate.
     */
    private int percentageCut;

    private final CharSequence shareButtonText;

    private final View.OnClickListener shareClickListener;

    public BannerReferEarnViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Keeps the layout's text so that a rebind can restore it after the "none left" text
        // replaced it.
        shareButtonText = referFriendsButton.getText();
        shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Relies on setUp having assigned alraRelApplication before any click.
                Resources resources = alraRelApplication.getResources();
                Client alrarelClient = alraRelApplication.getAlraRelClient();
                
                alrarelClient.count(alrarelClient.getSessionId(), resources.getString(R.string.k1_worker_referrals),
                        1, resources.getString(R.string.k2_worker_referral_user_a), 
                        resources.getString(R.string.k3_worker_referral_share_intent),
                        resources.getString(R.string.k4_worker_referral_source_banner_button),
                        Integer.toString(percentageCut));

                Intent intent = new Intent(alraRelApplication, SleekShareActivity.class);
                // A start from the application context, rather than from an activity, needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alraRelApplication.startActivity(intent);
            }

        };
        referFriendsButton.setOnClickListener(shareClickListener);
    }

    @Override
    public void populateReferee() {
        // Falls back to 10 when the personalized key has never been written.
        this.percentageCut = sharedPreferences.getInt(
                SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.REFER_EARN_PERCENTAGE_CUT), 10);

        referralsRemainingView.setText(referee.getPhoneNumber());
        referralBonusTextView.setText(activity.getString(R.string.referral_bonus));
        // An amount of zero or below switches to the no-referrals dialog. Otherwise the shared
        // text and listener are restored, so a recycled row does not keep the dialog mode.
        if (referee.getAmountEarnedOnAccountOf() <= 0) {
            referFriendsButton.setText(R.string.refer_friends_button_text_two);
            referFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReferEarnDialogNoReferralsLeft noReferralsLeftDialog = new ReferEarnDialogNoReferralsLeft();
                    alraRelApplication.getDialogManager().showDialog(activity, noReferralsLeftDialog);
                }
            });
        } else {
            referFriendsButton.setText(shareButtonText);
            referFriendsButton.setOnClickListener(shareClickListener);
        }
    }

}
