/*
 * Builds the system notification shown when new offers are available, driven by a push message.
 * For a logged-in member, handleActivationNotificationGcm fetches offers. On success it builds an
 * ActivationNotification from the response on a background task and broadcasts it through the
 * service. The response's raw JSON is the save string, and createNotification parses such a string
 * back into a notification, which is how buildInboxStyleNotification rebuilds earlier ones.
 * showSystemNotification loads the offers into the application and posts a notification that opens
 * HomeActivity.
 */
package com.alrarel.app.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetOffers;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.model.Offer;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationNotification extends AlraRelNotification {
    public static final String TAG = "ActivationNotification";

    /**
     * Source of every text and total here; the constructor derives the amount and currency from
     * its available offers.
     */
    private GetOffersResponse mOffersResponse;

    public ActivationNotification(GetOffersResponse offersResponse) {
        this.mOffersResponse = offersResponse;

        // Adds each offer's compensation to the running amount, starting from whatever getAmount
        // held. It sets the currency each time, so the last offer's code wins. For example, offers
        // of 1.5 and 2.0 on a zero start give 3.5.
        for (Offer offer : mOffersResponse.getAvailableOffers()) {
            this.setAmount(this.getAmount() + offer.getCompensationAmount().floatValue());
            this.setCurrencyCode(offer.getCompensationCurrencyCode());
        }
    }

    public static void handleActivationNotificationGcm(final NotificationIntentService service) {
        final AlraRelApplication application = (AlraRelApplication) service.getApplication();
        SharedPreferences preferences = application.getSharedPreferences();

        if (application.memberLoggedIn()) {
            // These saved values go with the request; each is null when no value has been stored
            // yet.
            String lastUpdate = preferences.getString(SharedPreferenceKeys.LAST_OFFERS_UPDATE, null);
            String lastBalanceUpdate = preferences.getString(SharedPreferenceKeys.LAST_BALANCE_UPDATE, null);
            String referredOfferId = preferences.getString(SharedPreferenceKeys.REFERRED_OFFER_ID, null);

            //API Call
            AlraRelRequest getOffers = new AlraRelRequest<>(
                    new GetOffers(lastUpdate, lastBalanceUpdate, referredOfferId, application.getNetworkConnectivityManager().getCoarseConnectionType()),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(final AlraRelResponse response) {
                            // The notification is built and broadcast off the callback's thread,
                            // on an AsyncTask.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    GetOffersResponse offersResponse = (GetOffersResponse) response.getApiResponse();

                                    ActivationNotification availableOffersNotification = new ActivationNotification(offersResponse);
                                    availableOffersNotification.broadcastNotification(service);

                                    return null;
                                }
                            }.execute();
                        }
                    }, new AlraRelResponse.ErrorResponseCallback() {
                // Errors are ignored, so no notification is shown when the fetch fails.
                @Override
                public void onErrorResponse(AlraRelError alraRelError) {

                }
            });

            application.logAndHandleAPIRequest(getOffers);
        }
    }

    public AlraRelNotification createNotification(NotificationIntentService service, String rawJsonString) {
        GetOffersResponse offersResponse = new GetOffersResponse();

        // If the string is not valid JSON, the exception is swallowed and the notification is
        // built from the response object as newly constructed.
        try {
            offersResponse.parseResponse(new JSONObject(rawJsonString));
        } catch (JSONException e) { }

        AlraRelNotification notification = new ActivationNotification(offersResponse);
        notification.setService(service);

        return notification;
    }

    public int getNotificationId() {
        return ACTIVATION_NOTIFICATION_ID;
    }

    /**
     * The raw JSON kept here is what createNotification parses back later.
     */
    public String getNotificationSaveString() {
        return mOffersResponse.getRawJsonResponse();
    }

    public String getNotificationPendingPreferenceKey() {
        return SharedPreferenceKeys.ACTIVATION_NOTIFICATION_PENDING;
    }

    public String getNotificationSaveStringPreferenceKey() {
        return SharedPreferenceKeys.ACTIVATION_NOTIFICATION_SAVE_STRINGS;
    }

    public String getNotificationNewCountPreferenceKey() {
        return SharedPreferenceKeys.ACTIVATION_NOTIFICATION_COUNT;
    }

    public String getNotificationSeenNewPreferenceKey() {
        return SharedPreferenceKeys.SEEN_ACTIVATION_NOTIFICATION;
    }

    public String getNotificationSingleTitle() {
        NotificationIntentService service = getService();
        Resources resources = service.getApplication().getResources();
        // The count is the number of available offers in this response, so one notification speaks
        // for all of them.
        int availableOffersCount = mOffersResponse.getAvailableOffers().size();
        return resources.getString(R.string.notification_activation_title, availableOffersCount);
    }

    public String getNotificationSingleSummary() {
        AlraRelApplication application = (AlraRelApplication) getService().getApplication();

        String memberLanguage = application.getLocaleManager().getMemberLanguage();
        String memberCountry = application.getLocaleManager().getMemberCountry();

        Resources resources = application.getResources();
        // Uses the amount summed in the constructor, formatted for the member's country and
        // language.
        String compensation = StringFormatManager.formatAmount(getAmount(), getCurrencyCode(),
                memberCountry, memberLanguage);

        return resources.getString(R.string.notification_activation_text, compensation);
    }

    public String getNotificationInfo(int notificationCount) {
        NotificationIntentService service = getService();
        Resources resources = service.getApplication().getResources();
        return resources.getString(R.string.notification_multiple_offer_info, mOffersResponse.getAvailableOffers().size());
    }

    public void showSystemNotification(int notificationCount) {
        NotificationIntentService service = getService();
        AlraRelApplication application = (AlraRelApplication) service.getApplication();
        Client alraRelClient = application.getAlraRelClient();
        Resources resources = application.getResources();

        SharedPreferences preferences = application.getSharedPreferences();

        preferences.edit().remove(getNotificationPendingPreferenceKey()).apply();

        // Offers and referral data are pushed into the application only for a logged-in member.
        if (application.memberLoggedIn()) {
            application.loadOffers(mOffersResponse);
            application.getShareManager().storeReferralData(mOffersResponse.getReferralData());
        }

        NotificationCompat.Builder builder = service.getBuilder();

        Intent resultIntent = new Intent(service, HomeActivity.class);
        resultIntent.putExtra("notification_source", TAG);
        resultIntent.putExtra("notification_key3", resources.getString(R.string.k3_kraken_activation_messages));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching earlier PendingIntent and
        // replaces its extras with these ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id means a new activation notification replaces the one already
        // shown.
        mNotificationManager.notify(this.getNotificationId(), builder.build());

        Log.d(TAG, "Notification sent successfully.");

        // Records a display event once the notification has been posted.
        alraRelClient.count(
                resources.getString(R.string.k2_gcm_notification_display),
                resources.getString(R.string.k3_display_activation_notification)
        );
    }

    public float buildInboxStyleNotification(NotificationCompat.InboxStyle inboxStyle,
                                             Set<String> stringMessages, NotificationIntentService service) {
        // Each saved message is parsed back into a notification and contributes one inbox line.
        for (String message : stringMessages) {
            AlraRelNotification previousNotification = createNotification(service, message);
            if (previousNotification != null) {
                inboxStyle.addLine(previousNotification.getNotificationInboxText());
            }
        }

        // Returns only this notification's own amount; the amounts of the rebuilt notifications
        // are not added in.
        return this.getAmount();
    }

    public String getNotificationMultipleTitle(float totalAmount, int totalCount) {
        // Totals are not used, since the single title and summary already cover every offer in the
        // response.
        return getNotificationSingleTitle();
    }

    public String getNotificationMultipleSummary(int totalCount) {
        return getNotificationSingleSummary();
    }

    @Override
    public String getNotificationInboxText(){
        return null;
    }
}
