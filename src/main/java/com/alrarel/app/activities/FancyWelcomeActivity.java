/*
 * Shows the welcome screen and, on every resume, refreshes location data and records a view. When
 * a wallet session token is present, it also logs in through the application's e-wallet helper
 * while a loading indicator is displayed. Both helpers are fetched and given this activity in
 * onActivityCreate, and onActivityResume relies on those fields already being set.
 */
package com.alrarel.app.activities;

import android.os.Bundle;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.app.R;
import com.alrarel.app.utilities.fancywelcome.FancyWelcomeHelper;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;

public class FancyWelcomeActivity extends BaseAlraRelActionBarActivity {
    private static final String TAG = "FancyWelcomeActivity";
    FancyWelcomeHelper fancyWelcomeHelper;
    LocationHelper locationHelper;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_welcome);
        fancyWelcomeHelper = mApplication.getFancyWelcomeHelper();
        locationHelper = mApplication.getLocationHelper();
        locationHelper.setUp(this);
        fancyWelcomeHelper.setUp(this);
    }

    @Override
    protected void onActivityResume() {
        super.onActivityResume();
        locationHelper.lookupLocationData();
        fancyWelcomeHelper.trackView();
        WalletSDK.getSessionToken(this);
        // A null token skips the login entirely, so no loading indicator is shown and none needs
        // hiding.
        if (WalletSDK.getSessionToken(this) != null) {
            fancyWelcomeHelper.showLoading();
            mApplication.getEWalletHelper().performLogin(this, new AlraRelResponse.ResponsePostProcess() {
                @Override
                public void postProcess(AlraRelRequest alraRelRequest, AlraRelResponse alraRelResponse) {
                    // Hiding the indicator is posted to the UI thread because it touches views
                    // from a callback. postProcess never inspects the response, so the indicator
                    // is hidden after a failed login as well as a successful one.
                    FancyWelcomeActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                fancyWelcomeHelper.hideLoading();
                            }
                        });
                }
            });
        }
    }
}
