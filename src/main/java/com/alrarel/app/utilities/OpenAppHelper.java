/*
 * Decides whether an offer's "open app" button appears and wires it. The button is shown only when
 * the experiment variant is nonzero, the offer has a detected app status other than
 * install-not-detected, and its package is installed. Impressions and clicks are counted under the
 * label given by key4Id, and a click launches the package.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.Offer;

public class OpenAppHelper {

    public static final String TAG = "StartOfferHelper";

    private AlraRelApplication alraRelApplication;

    public OpenAppHelper(AlraRelApplication alraRelApplication){
        this.alraRelApplication =  alraRelApplication;
    }

    public void setupOpenAppButton(final Offer offer, final Context context, final Button openAppButton, final int key4Id) {
        if (shouldShowAppOpenButton(offer)) {

            // Null text leaves the label untouched, so it is set explicitly on the next line.
            setOpenAppButton(openAppButton, null, View.VISIBLE, 1.0f, true);
            openAppButton.setText(alraRelApplication.getString(R.string.open_app));

            alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_offer_app_open_button),
                    alraRelApplication.getString(R.string.k3_shown),
                    alraRelApplication.getString(key4Id));

            openAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alraRelApplication.getAlraRelClient().count(
                            alraRelApplication.getString(R.string.k2_offer_app_open_button),
                            alraRelApplication.getString(R.string.k3_clicked),
                            alraRelApplication.getString(key4Id));

                    // Launches using the offer captured when the button was set up, not any later
                    // one.
                    alraRelApplication.getAppUsageManager()
                            .launchActivityForPackageId(context, offer.getAndroidPackageId());
                }
            });
        } else {
            // An alpha of -1 is outside 0 to 1, so the button's alpha is left unchanged while it
            // is hidden and disabled.
            setOpenAppButton(openAppButton, null, View.GONE, -1.0f, false);
        }
    }

    public void setOpenAppButton(Button openAppButton, String text, int visibility, float alpha, boolean enabled){
        if (!Strings.isNullOrEmpty(text)) {
            openAppButton.setText(text);
        }
        // The range is inclusive, so 0 and 1 are both applied.
        if ((alpha <= 1) & (alpha >= 0)) {
            openAppButton.setAlpha(alpha);
        }
        // Visibility values other than these three leave the button's visibility unchanged.
        switch(visibility){
            case View.VISIBLE:
                openAppButton.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                openAppButton.setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                openAppButton.setVisibility(View.INVISIBLE);
                break;
        }
        openAppButton.setEnabled(enabled);
    }

    public boolean shouldShowAppOpenButton(Offer offer) {

        Integer experimentVariant = alraRelApplication.getExperimentManager().getExperimentVariant(R.string.kraken_offer_app_open_button);
        boolean isPackageInstalled = alraRelApplication.isAppInstalled(offer.getAndroidPackageId());

        // Variant 0 turns the button off regardless of install state.
        if (experimentVariant == 0) {
            return false;
        }

        return (offer.getAppStatus() != null && !AppStatus.INSTALL_NOT_DETECTED.equals(offer.getAppStatus()) && isPackageInstalled);

    }
}
