/*
 * Adds two behaviours shared by offer-completion notifications. requestPostOfferCompletionData
 * triggers the post-completion check only for a logged-in member. updateLatestCompletedOfferData
 * stores the latest completion in shared preferences, then refreshes that offer on a new thread.
 * There, updateOffer sends an offer-detail request built from the local offer's state and data
 * usage, and writes the reply back to the local store.
 */
package com.alrarel.app.notifications;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.offers.GetOfferDetail;
import com.alrarel.client.api.offers.GetOfferDetailResponse;
import com.alrarel.client.model.Offer;
import com.alrarel.profiler.TraceRunnable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseOfferCompletionNotification extends AlraRelNotification {

    public void requestPostOfferCompletionData() {
        if (getAlraRelApplication().memberLoggedIn()) {
            getAlraRelApplication().getPostOfferCompletionCheckHelper().makePostOfferCompletionCheckRequest();
        }
    }

    public void updateLatestCompletedOfferData(final String offerId, float offerPayout) {
        final AlraRelApplication application = getAlraRelApplication();

        // All four values go into one edit so they are applied together; apply writes
        // asynchronously. The received time is in milliseconds since the epoch, and the mid value
        // copies the com.alrarel.app.id preference, or an empty string if that is absent.
        application.getSharedPreferences().edit()
                .putFloat("com.alrarel.app.immediate_cpi_completion_confirmation_amount", offerPayout)
                .putString("com.alrarel.app.immediate_cpi_completion_confirmation_offer_id", offerId)
                .putLong("com.alrarel.app.immediate_cpi_completion_confirmation_received_time", new Date().getTime())
                .putString("com.alrarel.app.immediate_cpi_completion_confirmation_mid", application.getSharedPreferences().getString("com.alrarel.app.id", ""))
                .apply();


        // The refresh runs off the caller's thread, so this method returns before the offer is
        // refreshed; TraceRunnable wraps the work.
        Thread thread = new Thread(
                TraceRunnable.trace(new Runnable() {
                    @Override
                    public void run() {
                        updateOffer(offerId);
                    }
                })
        );
        thread.start();

    }

    public void updateOffer(String offerId) {
        final AlraRelApplication application = getAlraRelApplication();

        Map<String, String> offerIdstateMap = new HashMap<>();
        Offer offer = application.getOfferDataSource().getOfferByOfferId(offerId);

        // If the offer is absent from the local data source, no request is sent.
        if (offer != null) {
            // Fills the empty map with the state the detection manager holds for this offer. The
            // map, the package's data usage as a string and the offer's source all go into the
            // request.
            application.getAppDetectionManager().updateOfferIDStateMap(offer, offerIdstateMap);
            String dataUsage = String.valueOf(application.getDataUsageManager().getDataUsageForPackageId((offer.getAndroidPackageId())));
            String source = offer.getSource();
            AlraRelRequest<GetOfferDetail> getOffer = new AlraRelRequest<>(new GetOfferDetail(offerId, "", offerIdstateMap, dataUsage, source), new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse alraRelResponse) {
                    GetOfferDetailResponse getOfferDetailResponse = (GetOfferDetailResponse) alraRelResponse.getApiResponse();

                    Offer offer = getOfferDetailResponse.getOffer();

                    // A reply without an offer is only counted as an error; the local offer and
                    // the fetch timestamp stay unchanged.
                    if (offer == null) {
                        application.getAlraRelClient().count(
                                application.getString(R.string.k2_engagement_offer_details),
                                application.getString(R.string.k3_error),
                                application.getString(R.string.k4_offer_is_null));
                    } else {
                        application.getOfferDataSource().updateOffer(offer, offer.getStatus());
                        // The timestamp key is built from getNotificationItemId, not from the
                        // offerId argument.
                        application.getSharedPreferences().edit()
                                .putLong(".in_progress_offer_fetch_timestamp." + getNotificationItemId(), new Date().getTime())
                                .apply();
                    }
                }
            });
            application.logAndHandleAPIRequest(getOffer);
        }
    }

}
