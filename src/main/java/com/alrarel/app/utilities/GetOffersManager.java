/*
 * Fetches the member's offers from the API and passes the result on. getOffers builds the request
 * from stored timestamps, the referred offer id and the network type, and sends it at IMMEDIATE
 * priority. On success it loads the offers into the application and records the load time. It then
 * stores referral data and refreshes the preview widget on a worker thread, shows dialogs on the
 * UI thread for foreground calls, posts a bus event and calls every attached listener. On error it
 * sets hasRefreshedOnce and passes the error to every listener.
 */
package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetOffers;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.model.Offer;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.TraceRunnable;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GetOffersManager {
    String TAG = "GetOffersManager";

    protected AlraRelApplication alraRelApplication;
    protected SharedPreferences sharedPreferences;

    protected CpeUninstallHelper cpeUninstallHelper;
    protected AdTrackingEncouragementHelper adTrackingEncouragementHelper;
    /**
     * Holds the most recent request; each getOffers call replaces it.
     */
    protected AlraRelRequest getOffers;

    /**
     * Keyed by listener tag, so attaching a second listener with the same tag replaces the first.
     * This class only adds or replaces entries. Iteration is weakly consistent, so a listener
     * attached while callbacks run may or may not be called for that response.
     */
    private ConcurrentHashMap<String, GetOffersListener> getOffersListeners = new ConcurrentHashMap<String, GetOffersListener>();

    /**
     * The helpers are read from the application once here, so the application must already provide
     * them when this manager is built.
     */
    public GetOffersManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();
        adTrackingEncouragementHelper = alraRelApplication.getAdTrackingEncouragementHelper();
        cpeUninstallHelper = alraRelApplication.getCpeUninstallHelper();
    }

    public void getOffers(final BaseAlraRelActionBarActivity activity, final Boolean isBackground) {
        // Values that were never stored come back as null and are passed to GetOffers as null.
        final String lastUpdate = sharedPreferences.getString("com.alrarel.app.last_offer_update", null);
        final String lastBalanceUpdate = sharedPreferences.getString("com.alrarel.app.last_balance_update", null);
        final String referredOfferId = sharedPreferences.getString("com.alrarel.app.referred_offer_id", null);

        final String networkType = alraRelApplication.getNetworkConnectivityManager().getCoarseConnectionType();

        getOffers = new AlraRelRequest<>(new GetOffers(lastUpdate, lastBalanceUpdate, referredOfferId, networkType),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        Log.d(TAG, "started offers response processing");
                        final GetOffersResponse offersResponse = (GetOffersResponse) response.getApiResponse();
                        // The pair of offer lists is handed unchanged to every listener.
                        final Pair<List<Offer>, List<Offer>> offerList = alraRelApplication.loadOffers(offersResponse);
                        // The load time is stored as epoch milliseconds.
                        sharedPreferences.edit().putLong("com.alrarel.app.last_offer_load_time", new Date().getTime()).apply();

                        // Process extra data async
                        ThreadPoolUtils.createWorkerTask("store_get_offer_extra_data", new Runnable() {
                            @Override
                            public void run() {
                                // This work runs on a worker thread, so it can finish after
                                // listeners have already been notified.
                                alraRelApplication.getShareManager().storeReferralData(offersResponse.getReferralData());
                                alraRelApplication.getManagerRepository().getPreviewWidgetHelper().refreshWidget();
                            }
                        });

                        // Background fetches skip the uninstall and ad-tracking dialogs entirely.
                        if (!isBackground) {
                            // The dialogs are shown on the UI thread because this callback may run
                            // off it.
                            activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null) {
                                        cpeUninstallHelper.handleDialog(offersResponse, activity);
                                        adTrackingEncouragementHelper.handleAdTrackingEncouragement(offersResponse, activity);
                                    }
                                }
                            }));
                        }

                        // Notify offer listeners
                        alraRelApplication.getBus().post(new OttoEvents.PostOfferFetchedEvent());

                        // Listeners run on the callback thread after the bus event is posted; the
                        // map does not define their order.
                        for (Map.Entry<String, GetOffersListener> entry : getOffersListeners.entrySet()) {
                            entry.getValue().updateAfterOfferPull(offerList, offersResponse);
                        }
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    // In this class the hasRefreshedOnce flag is set only on the error path.
                    sharedPreferences.edit().putBoolean("com.alrarel.app.hasRefreshedOnce", true).apply();

                    for (Map.Entry<String, GetOffersListener> entry : getOffersListeners.entrySet()) {
                        entry.getValue().updateAfterOfferError(error);
                    }
                }
            }
        );

        getOffers.setPriority(Request.Priority.IMMEDIATE);
        alraRelApplication.logAndHandleAPIRequest(getOffers, true);
    }

    public void attachListener(GetOffersListener getOffersListener) {
        getOffersListeners.put(getOffersListener.getTag(), getOffersListener);
    }

    public interface GetOffersListener {
        String getTag();
        void updateAfterOfferPull(Pair<List<Offer>, List<Offer>> offerList, GetOffersResponse offersResponse);
        void updateAfterOfferError(AlraRelError error);
    }

}
