/*
 * Holds the views of one top-up catalog row and fills them from a TopUpSKU: product type and
 * description, talktime formatted as an amount, the cost label on the button, and validity text.
 * The button is enabled or disabled according to the top-up manager's availability for the SKU,
 * and the adapter sets its click listener. In NO_METADATA mode, the validity, talktime and
 * description views are hidden after binding.
 */
package com.alrarel.app.utilities.topup;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.tabs.topup.TopUpAvailability;
import com.alrarel.client.model.SKURestrictions;
import com.alrarel.client.model.TopUpSKU;

public class TopUpCatalogItemView extends RecyclerView.ViewHolder {

    @BindView(R.id.topup_catalog_product_type_text)
    protected TextView productTypeText;

    @BindView(R.id.topup_catalog_talktime_amount_text)
    protected TextView talktimeAmountText;

    @BindView(R.id.topup_catalog_validity_text)
    protected TextView validityText;

    @BindView(R.id.topup_catalog_product_description_text)
    protected TextView productDescriptionText;

    @BindView(R.id.topup_catalog_user_cost_button)
    protected Button userCostButton;

    @BindView(R.id.topup_catalog_validity_text_label)
    protected TextView validityTextLabel;

    @BindView(R.id.topup_catalog_talktime_amount_text_label)
    protected TextView talktimeAmountTextLabel;

    private final TopUpCatalogAdapter.OperatingMode operatingMode;

    public TopUpCatalogItemView(View itemView, TopUpCatalogAdapter.OperatingMode operatingMode) {
        super(itemView);
        // Binds the annotated fields before any bindSku call, which reads all of them.
        ButterKnife.bind(this, itemView);
        this.operatingMode = operatingMode;
    }

    public void bindSku(TopUpSKU sku, AlraRelApplication alraRelApplication) {
        productTypeText.setText(sku.getProductType());
        productDescriptionText.setText(sku.getProductDescription());

        StringFormatManager stringFormatManager = alraRelApplication.getStringFormatManager();
        // Talktime arrives as a string; Float.parseFloat throws NumberFormatException if it is not
        // numeric and NullPointerException if it is null.
        talktimeAmountText.setText(stringFormatManager.formatAmount(Float.parseFloat(sku.getTalktime()),
                sku.getCurrencyCode(), false));
        userCostButton.setText(alraRelApplication.getCompensationString(sku.getAmount(), sku.getCurrencyCode()));

        setAvailability(alraRelApplication.getTopUpManager().getTopUpAvailability(sku));

        // With no restrictions object, the validity text and its label are not touched here.
        if (sku.getRestrictions() != null) {
            final Integer validityDuration = sku.getRestrictions().getValidityDuration();

            final String validityText;

            // A duration that is missing or equal to INVALID_DURATION is treated as never
            // expiring: the label hides and the no-expiration text shows in italics. Otherwise,
            // for example 30 with the unit day, the translated plural string shows in normal
            // style.
            if (validityDuration != null && !validityDuration.equals(SKURestrictions.INVALID_DURATION)) {
                validityText = ValidityStringGenerator.getTranslatedValidityString(validityDuration,
                        sku.getRestrictions().getValidityUnit(), alraRelApplication);
                validityTextLabel.setVisibility(View.VISIBLE);
                this.validityText.setTypeface(null, Typeface.NORMAL);
            } else {
                validityText = alraRelApplication.getResources()
                        .getString(R.string.topup_catalog_item_no_expiration);
                validityTextLabel.setVisibility(View.GONE);
                this.validityText.setTypeface(null, Typeface.ITALIC);
            }

            this.validityText.setText(validityText);
        }

        // Runs after the validity branch, so in NO_METADATA mode these views end up hidden
        // whatever that branch set.
        switch (operatingMode) {
            case NO_METADATA:
                this.validityText.setVisibility(View.GONE);
                validityTextLabel.setVisibility(View.GONE);
                talktimeAmountText.setVisibility(View.GONE);
                productDescriptionText.setVisibility(View.GONE);
                talktimeAmountTextLabel.setVisibility(View.GONE);
                break;
            case FULL:
            default:
                break;
        }

    }

    public void setAvailability(TopUpAvailability topUpAvailability) {
        // Clickable and enabled are set together, so an UNAVAILABLE SKU's button neither looks
        // active nor reacts to taps.
        switch (topUpAvailability) {
            case AVAILABLE:
                userCostButton.setClickable(true);
                userCostButton.setEnabled(true);
                break;
            case UNAVAILABLE:
                userCostButton.setClickable(false);
                userCostButton.setEnabled(false);
                break;
        }
    }

    public void setOnSkuSelectListener(TopUpCatalogAdapter.SkuSelectListener onSkuSelectListener) {
        userCostButton.setOnClickListener(onSkuSelectListener);
    }
}
