/*
 * Opens the share dialog for the offer shown on a details screen. The constructor caches the
 * locale, dialog and share managers from the application. setUp must run before
 * showNARShareDialog, because it stores the activity and the offer detail manager that the dialog
 * method reads. showNARShareDialog packs the offer id, title, formatted incentive and referral
 * bonus string into the dialog's argument bundle and passes the dialog to the dialog manager.
 */
package com.alrarel.app.utilities;

import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.NARShareDialog;
import com.alrarel.client.model.Offer;

public class NARShareHelper {
    AlraRelApplication alraRelApplication;

    OfferDetailManager offerDetailManager;

    BaseAlraRelActionBarActivity activity;

    LocaleManager localeManager;

    DialogManager dialogManager;

    ShareManager shareManager;

    public NARShareHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.localeManager = alraRelApplication.getLocaleManager();
        this.dialogManager = alraRelApplication.getDialogManager();
        this.shareManager = alraRelApplication.getShareManager();
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
        // The offer detail manager is looked up here rather than in the constructor, so it is the
        // one current when the activity attaches.
        this.offerDetailManager = alraRelApplication.getOfferDetailManager();
    }

    public void showNARShareDialog() {
        NARShareDialog shareDialog = new NARShareDialog();
        Bundle shareDialogBundle = new Bundle();
        // The offer comes from the offer detail manager, while its id comes from the activity's
        // launching intent extra "offer_id".
        Offer offer = offerDetailManager.getOffer();

        shareDialogBundle.putString("offer_id", activity.getIntent().getStringExtra("offer_id"));
        String offerTitle = offer.getTitle();
        shareDialogBundle.putString("offer_title", offerTitle);
        // A bonus of 0 leaves the compensation unchanged, so both incentive entries carry the same
        // formatted amount.
        String offerIncentiveAmount = getOfferIncentiveString(offer, 0.00f);
        shareDialogBundle.putString("offer_incentive", offerIncentiveAmount);
        // total incentive is the same as offer incentive right now
        shareDialogBundle.putString("total_incentive", offerIncentiveAmount);

        String NARIncentiveAmount = shareManager.getNarBonusString();
        shareDialogBundle.putString("nar_incentive", NARIncentiveAmount);
        shareDialogBundle.putString(NARShareDialog.dialogSourceKey, "details_action_bar");
        shareDialog.setArguments(shareDialogBundle);
        dialogManager.showDialog(activity, shareDialog);
    }

    /**
     * Returns "" when the offer is null or its compensation is not above 0. Otherwise it adds the
     * bonus (for example 5.0 + 0.0 = 5.0) and formats the sum with the offer's currency code and
     * the member's country and language.
     */
    private String getOfferIncentiveString(Offer offer, Float offerBonusAmount) {
        String countryCode = localeManager.getMemberCountry();
        String language = localeManager.getMemberLanguage();

        String incentiveAmountString = "";
        if (offer != null && offer.getCompensationAmount() > 0.0) {
            Float ui_incentiveAmount = new Float(offer.getCompensationAmount().floatValue()) + offerBonusAmount;
            incentiveAmountString = StringFormatManager.formatAmount(ui_incentiveAmount,
                    offer.getCompensationCurrencyCode(), countryCode, language);
        }

        return incentiveAmountString;
    }
}
