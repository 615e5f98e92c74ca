/*
 * Handles an install link opened as a URI. It reads a traffic code and a referred offer id from
 * the query, records two counts, and saves a non-blank offer id to shared preferences. A logged-in
 * member with an offer id is counted as a deep-link arrival and sent home with the
 * offer-not-available toast. That happens straight away when the offer is cached locally, or else
 * once an offer-detail request returns, whether it succeeds or fails. Anyone else goes to the
 * splash screen. The activity finishes in every branch.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.model.Offer;

public class InstallLinkActivity extends BaseAlraRelActivity {
    private final static String TAG = "InstallLinkActivity";

    /**
     * Static, so the value outlives this activity and is shared with anything that reads
     * InstallLinkActivity.trafficCode. It is overwritten only when a URI is present, and becomes
     * null if the query lacks the parameter.
     */
    public static String trafficCode = "";

    @Override
    public void onActivityResume() {

        super.onActivityResume();

        AlraRelApplication.logToCrashlytics("onResume: InstallLinkActivity");
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Stays null when the intent has no URI, which sends the flow to the splash branch below.
        String referredOfferId = null;

        if (uri != null) {
            trafficCode = uri.getQueryParameter(getString(R.string.param_traffic_code_non_colliding));
            referredOfferId = uri.getQueryParameter(getString(R.string.param_referred_offer_id));

            // Two counts are sent for the same arrival; the second adds the session id and a value
            // of 1.
            mAlraRelClient.count(
                    getString(R.string.k2_traffic_campaign),
                    trafficCode,
                    getString(R.string.k4_kraken_link),
                    "kraken"
            );

            mAlraRelClient.count(
                    mAlraRelClient.getSessionId(),
                    getString(R.string.k2_traffic_campaign),
                    1, trafficCode,
                    getString(R.string.k4_kraken_link),
                    "kraken"
            );

            // Only saved when Strings.isBlank rejects nothing, so an empty query value is not
            // written to preferences.
            if (!Strings.isBlank(referredOfferId)) {
                mApplication
                        .getSharedPreferences()
                        .edit()
                        .putString("com.alrarel.app.referred_offer_id", referredOfferId)
                        .apply();
            }
        }

        // Checks for null only, so a link with an empty referred_offer_id value still takes this
        // branch.
        if (mApplication.memberLoggedIn() && referredOfferId != null) {
            countOfferDeepLinkArrival(referredOfferId, trafficCode);
            // A locally cached offer avoids any network call, and navigation happens at once.
            Offer offer = mApplication.getOfferDataSource().getOfferByOfferId(referredOfferId);
            if (offer != null) {
                sendToHomeActivity();
                showOfferNotAvailableToast();
                finish();
            } else {
                // Both callbacks navigate home and finish. They differ only in the reason recorded
                // by the count, so the activity stays open until a response arrives.
                AlraRelRequest<GetOfferDetail> getOffer = new AlraRelRequest<>(
                    new GetOfferDetail(referredOfferId, "", null, null, null),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            sendToHomeActivity();
                            showOfferNotAvailableToast();
                            mAlraRelClient.count(getString(R.string.k2_link_install), getString(R.string.k3_deeplinking_not_implemented));
                            finish();
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            sendToHomeActivity();
                            showOfferNotAvailableToast();
                            mAlraRelClient.count(getString(R.string.k2_link_install), getString(R.string.k3_offer_detail_fetch_error));
                            finish();
                        }
                    }
                );

                // Volley serves IMMEDIATE requests before lower-priority ones already waiting in
                // its queue.
                getOffer.setPriority(Request.Priority.IMMEDIATE);
                mApplication.logAndHandleAPIRequest(getOffer);
            }
        } else {
            // Taken when the member is not logged in or the URI carried no offer id.
            sendToSplash();
            finish();
        }
    }

    /**
     * Records the offer id with the traffic code, which may be null when the link had none.
     */
    public void countOfferDeepLinkArrival(String offerID, String trafficCode) {
        mAlraRelClient.count(
                getString(R.string.k2_offers),
                getString(R.string.k3_deep_link),
                getString(R.string.k4_arrival),
                offerID,
                trafficCode
        );
    }

    public void showOfferNotAvailableToast() {
        mApplication.getToastHelper().showMessage(this, R.string.referred_offer_not_available);
    }

    public void sendToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public void sendToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }
}
