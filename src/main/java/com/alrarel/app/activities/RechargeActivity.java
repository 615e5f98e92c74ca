/*
 * Shows the top-up screen by inflating its layout, binding its views with ButterKnife and handing
 * them all to a TopUpPageHelper taken from the application object, which drives the screen's
 * behaviour. The helper is given every view again on each resume, and activity results are passed
 * on to it after the base class has seen them.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.tabs.topup.TopUpPageHelper;

public class RechargeActivity extends BaseAlraRelActionBarActivity {
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks the views up
        // by id in the content view, and would find none otherwise.
        setContentView(R.layout.activity_top_up);

        ButterKnife.bind(this);
        // Fetched once per creation. onActivityResume and onActivityResult both call it without a
        // null check, so they rely on this having run first.
        topUpPageHelper = mApplication.getTopUpPageHelper();
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        // Runs on every resume, not just at creation, so the helper is pointed at this activity's
        // current views each time the screen returns. Many arguments share a type (View, TextView,
        // ImageView), so a swapped pair would still compile. Keep the order matching the helper's
        // parameter list.
        topUpPageHelper.setUpViewsForRechargeActivity(this, topUpBalanceTextView,
                phoneNetworkSpinner, topUpSKUSpinner, topUpButton, progressBar, topUpContentContainer,
                topUpResponseContainer, topUpResponseText, topUpResponseSubText, topUpMessageContainer,
                topUpMessageTextView, topUpResponseImage, topUpProductDescription, browsePlansButton,
                selectedSkuText,  topupCatalogContainer, notEnoughToRechargeContainer, currentBalanceText,
                rechargeProgressBarArc, percentageToRecharge, youNeedXMoreForMinimumRechargeText);
    }

    /**
     * These fields stay null until ButterKnife.bind runs in onActivityCreate. They are not private
     * because ButterKnife's generated binder assigns them directly.
     */
    @BindView(R.id.not_enough_for_recharge_container) RelativeLayout notEnoughToRechargeContainer;
    @BindView(R.id.top_up_content_container) View topUpContentContainer;
    @BindView(R.id.topup_catalog_container) View topupCatalogContainer;
    @BindView(R.id.top_up_message_container) View topUpMessageContainer;
    @BindView(R.id.top_up_response_container) View topUpResponseContainer;
    @BindView(R.id.top_up_balance) TextView topUpBalanceTextView;
    @BindView(R.id.topup_product_description) TextView topUpProductDescription;
    @BindView(R.id.top_up_response_text) TextView topUpResponseText;
    @BindView(R.id.top_up_response_grey_text) TextView topUpResponseSubText;
    @BindView(R.id.top_up_message_text) TextView topUpMessageTextView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.phone_network_spinner) KeyValueSpinner<CharSequence> phoneNetworkSpinner;
    @BindView(R.id.top_up_sku_spinner) KeyValueSpinner<CharSequence> topUpSKUSpinner;
    @BindView(R.id.top_up_button) Button topUpButton;
    @BindView(R.id.browse_plans_buttons) Button browsePlansButton;
    @BindView(R.id.topup_selected_sku) TextView selectedSkuText;
    @BindView(R.id.current_balance) TextView currentBalanceText;
    @BindView(R.id.you_need_x_more_for_minimum_recharge) TextView youNeedXMoreForMinimumRechargeText;
    @BindView(R.id.top_up_response_image)
    ImageView topUpResponseImage;
    @BindView(R.id.recharge_progress_bar_arc) ImageView rechargeProgressBarArc;
    @BindView(R.id.percentage_to_recharge) TextView percentageToRecharge;
    TopUpPageHelper topUpPageHelper;

    @Override
    public void onActivityResult(final int requestcode, final int resultCode, final Intent data) {
        super.onActivityResult(requestcode, resultCode, data);
        // The helper receives the same request code, result code and Intent after the base class
        // has handled them.
        topUpPageHelper.onActivityResult(requestcode, resultCode, data);
    }
}
