/*
 * Binds the info row: an accepted-referrals line, a button that opens the refer-earn dialog, and a
 * reward banner. Each populate reads the amount earned since the last call from personalized
 * preferences. The banner appears only when that amount is positive, and tapping the banner hides
 * it.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.dialogs.referearn.ReferEarnDialog;
import com.alrarel.app.utilities.SharedPreferenceManager;

public class EarnReferralsInfoReferEarnViewHolder extends ReferEarnViewHolder {
    
    @BindView(R.id.accepted_referrals_text_view)
    TextView acceptedReferralsTextView;
    
    @BindView(R.id.earn_more_referrals_button)
    Button earnMoreReferralsButton;
    
    @BindView(R.id.refer_earn_reward_banner)
    CardView referEarnRewardBanner;
    
    @BindView(R.id.refer_earn_you_just_earned)
    TextView youJustEarnedTextView;
    
    @BindView(R.id.currency_circle_text)
    TextView currencyCircleText;
    
    public EarnReferralsInfoReferEarnViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        earnMoreReferralsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ReferEarnDialog referEarnDialog = new ReferEarnDialog();
                alraRelApplication.getDialogManager().showDialog(activity, referEarnDialog);
                
            }
        });
    }

    @Override
    public void populateReferee() {
        acceptedReferralsTextView.setText(referee.getPhoneNumber());
        
        // This local variable has the same source as the inherited sharedPreferences field set in
        // setUp.
        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // The stored float, with a default of 0 when the key is absent, is widened to double here.
        double amountEarnedSinceLastTime = sharedPreferences.getFloat(
                SharedPreferenceManager.personalizedPrefKey(SharedPreferenceKeys.REFER_EARN_AMOUNT_EARNED_SINCE_LAST_CALL), 0);

        currencyCircleText.setText(stringFormatManager.getCurrencySymbol());
        
        // Tapping the banner only hides the view; the stored amount is left unchanged.
        referEarnRewardBanner.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                referEarnRewardBanner.setVisibility(View.GONE);
            }
        });

        // The 0.0001 threshold treats float rounding residue as nothing. For example, 0.00005
        // hides the banner, while 0.5 shows it with the formatted amount.
        if (amountEarnedSinceLastTime > 0.0001) {
            referEarnRewardBanner.setVisibility(View.VISIBLE);
            youJustEarnedTextView.setText(alraRelApplication.getString(R.string.refer_earn_reward_string,
                    stringFormatManager.formatAmount((float) amountEarnedSinceLastTime)));
        } else {
            referEarnRewardBanner.setVisibility(View.GONE);
        }
    }
}
