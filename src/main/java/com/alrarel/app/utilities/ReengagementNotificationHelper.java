/*
 * Decides when to post a local re-engagement notification and builds its text, keeping its
 * schedule in shared preferences. An activity time and a processed count are stored there:
 * recordUserActivity resets both, getMaxGCMsAllowed turns days of inactivity into an allowed
 * count, and isItTimeToSend compares the two. handleNotificationReceiverCall runs the checks,
 * raises the stored count to the allowed value, then shows the notification. For logged-in members
 * that step first fetches offers asynchronously, then broadcasts an intent. Time-of-day checks use
 * local minutes since midnight within a per-member window.
 */
package com.alrarel.app.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetOffersResponse;
import com.alrarel.client.api.offers.GetReengagementNotificationOffers;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ReengagementNotificationHelper {

    public static final String NOTIFICATION_TITLE_KEY = "notification_title";
    public static final String NOTIFICATION_BODY_KEY = "notification_body";
    public static final String DATE_KEY = "date";

    AlraRelApplication alraRelApplication;
    NetworkConnectivityManager networkConnectivityManager;

    public ReengagementNotificationHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.networkConnectivityManager = alraRelApplication.getNetworkConnectivityManager();
    }

    /**
     * The very first call only stores the current time as activity and returns false, so nothing
     * is sent until a later call finds that timestamp.
     */
    public boolean shouldProcessTask() {
        boolean shouldProcess = false;
        if (getLastActivityRecordedTime() == 0) {
            recordUserActivity();
        } else if ( isRightHourToPingUser() &&
                isItTimeToSend() &&
                alraRelApplication.getNetworkConnectivityManager().isInternetAvailable()) {
            shouldProcess = true;
        }
        return shouldProcess;
    }

    /**
     * Stores the time in whole seconds and resets the processed count to 0, which restarts the
     * escalation in getMaxGCMsAllowed from the beginning.
     */
    public void recordUserActivity() {
        Calendar calendar = Calendar.getInstance();
        SharedPreferences preferences = alraRelApplication.getSharedPreferences();
        preferences.edit()
                .putLong("com.alrarel.appmember_activity_detected_unix_time", calendar.getTimeInMillis() / 1000)
                .putInt("com.alrarel.apptimes_reengagement_notifications_processed", 0)
                .apply();
    }

    public long getLastActivityRecordedTime() {
        return alraRelApplication.getSharedPreferences().getLong("com.alrarel.appmember_activity_detected_unix_time", 0);
    }

    public int getTimesNotificationJobProcessed() {
        return alraRelApplication.getSharedPreferences()
                .getInt("com.alrarel.apptimes_reengagement_notifications_processed", 0);
    }

    /**
     * Writes the allowed count rather than adding one, so after a send isItTimeToSend stays false
     * until more days pass and the allowance grows. commit writes synchronously, unlike apply in
     * recordUserActivity.
     */
    public void setNotificationJobProcessed() {
        alraRelApplication.getSharedPreferences().edit()
                .putInt("com.alrarel.apptimes_reengagement_notifications_processed", getMaxGCMsAllowed())
                .commit();
    }

    public int getMinutesSinceMidnight() {
        return PrettyTime.getMinutesSinceMidNightLocalTime();
    }

    public boolean isRightHourToPingUser() {
        int currentMinute = getMinutesSinceMidnight();
        int startTime = getNotificationStartMinuteSinceMidnight();
        // Both bounds are exclusive: with a start of 500, minutes 501 through 1259 (8:21AM to
        // 8:59PM) pass.
        int endTime = 21 * 60; // End at 9PM
        // Check if we are within our timeframe
        return currentMinute > startTime && currentMinute < endTime;
    }

    public int getNotificationStartMinuteSinceMidnight() {
        // Seeding with the member id hash gives the same offset on every call for one member; with
        // a blank id the Random is unseeded and the start minute changes per call.
        Random rand = new Random();
        String memberID = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", "");
        if (!Strings.isBlank(memberID)) {
            rand.setSeed(memberID.hashCode());
        }
        // Now offset by randMin but stay close to 8AM as start time
        int randMin = rand.nextInt(119);
        // nextInt(119) yields 0 to 118, so the start falls between minute 480 (8:00AM) and 598
        // (9:58AM).
        return 8 * 60 + randMin;
    }

    public int getMaxGCMsAllowed() {
        long lastActivityRecordedTime = getLastActivityRecordedTime();
        Calendar calendar = Calendar.getInstance();
        long currentTimeInSeconds = calendar.getTimeInMillis() / 1000;
        // Whole days by integer division, so 10 days and 5 hours gives 10, which allows 2.
        long daysSinceLastAcitivity = (currentTimeInSeconds - lastActivityRecordedTime) / PrettyTime.UNIX_ONE_DAY;
        int maxGCMsAllowed = 0;
        // More than 2 idle days allows 1, more than 6 allows 2, more than 14 allows 3 and more
        // than 30 allows 4. A member idle 3, 7, 15 and then 31 days can get one notification at
        // each step, at most 4 until activity is recorded again.
        if (daysSinceLastAcitivity > 30) {
            maxGCMsAllowed = 4;
        } else if (daysSinceLastAcitivity > 14) {
            maxGCMsAllowed = 3;
        } else if (daysSinceLastAcitivity > 6) {
            maxGCMsAllowed = 2;
        } else if (daysSinceLastAcitivity > 2) {
            maxGCMsAllowed = 1;
        }
        return maxGCMsAllowed;
    }

    public boolean isItTimeToSend() {
        int totalGCMessagesSent = getTimesNotificationJobProcessed();
        // A zero timestamp means no activity has been recorded yet, and that blocks sending.
        return getLastActivityRecordedTime() != 0 && totalGCMessagesSent < getMaxGCMsAllowed();
    }

    public String getDefaultNotificationTitle() {
        return alraRelApplication.getString(R.string.app_name);
    }

    public String getDefaultNotificationBody() {
        return alraRelApplication.getString(R.string.reengagement_notification_title_var_4);
    }

    /**
     * The title format gets the offer count and the summed compensation, formatted in the stored
     * member currency code.
     */
    public String getNotificationTitle(int totalOffers, double totalCompensation) {
        String currencyCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.member_currency_code", "");
        String compensationString = alraRelApplication.getCompensationString(totalCompensation, currencyCode);
        return String.format(alraRelApplication.getString(R.string.reengagement_notification_title_var_1),
                totalOffers, compensationString);
    }

    /**
     * Adds one line per offer as "title: compensation", each ending in a newline, the last
     * included.
     */
    public String getNotificationBody(List<Offer> topOffers) {
        String notificationBody = "";
        String currencyCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.member_currency_code", "");
        for (Offer o : topOffers) {
            notificationBody += String.format("%s: %s\n", o.getTitle(), alraRelApplication.getCompensationString(o.getMaxCompensation(), currencyCode));
        }
        return notificationBody;
    }

    /**
     * Logged-out members get the default text at once. Logged-in members get text only after the
     * offers request answers, and the default is used when that request fails or returns no
     * offers.
     */
    public void showNotification() {

        /* Build + And Fire Notification */
        if (!alraRelApplication.memberLoggedIn()) {
            sendNotificationIntent(getDefaultNotificationTitle(), getDefaultNotificationBody());
        } else {
            SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
            String lastOfferUpdate = sharedPreferences.getString("com.alrarel.app.last_offer_update", null);
            String lastBalanceUpdate = sharedPreferences.getString("com.alrarel.app.last_balance_update", null);
            AlraRelRequest getOffers = new AlraRelRequest<>(new GetReengagementNotificationOffers(lastOfferUpdate, lastBalanceUpdate, null),
                    new AlraRelResponse.ResponseCallback() {
                        @Override
                        public void onResponse(AlraRelResponse response) {
                            GetOffersResponse offersResponse = (GetOffersResponse) response.getApiResponse();
                            List<Offer> availableOffers = offersResponse.getAvailableOffers();
                            if (availableOffers == null || availableOffers.size() == 0) {
                                sendNotificationIntent(getDefaultNotificationTitle(), getDefaultNotificationBody());
                            } else {
                                double totalCompensation = 0;
                                int totalOffers = 0;
                                List<Offer> topOffers = new ArrayList<>();
                                // Counts and sums every available offer, but keeps only the first
                                // five, in response order, for the body.
                                for (Offer o : availableOffers) {
                                    totalOffers++;
                                    totalCompensation += o.getMaxCompensation();
                                    if (totalOffers <= 5) {
                                        topOffers.add(o);
                                    }
                                }
                                sendNotificationIntent(getNotificationTitle(totalOffers, totalCompensation),
                                        getNotificationBody(topOffers));
                            }
                        }
                    },
                    new AlraRelResponse.ErrorResponseCallback() {
                        @Override
                        public void onErrorResponse(AlraRelError error) {
                            sendNotificationIntent(getDefaultNotificationTitle(), getDefaultNotificationBody());
                        }
                    });
            alraRelApplication.logAndHandleAPIRequest(getOffers);
        }
    }

    private void sendNotificationIntent(String title, String notificationBody) {
        Calendar calendar = Calendar.getInstance();
        // The date extra is always today at 08:00:00.000 local time, not the moment the
        // notification is sent.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Client alraRelClient = alraRelApplication.getAlraRelClient();
        Resources resources = alraRelApplication.getResources();
        Intent gcmMessageIntent = new Intent();
        gcmMessageIntent.setAction("com.alrarel.app.GCM_RECEIVE");
        gcmMessageIntent.putExtra("message_key", "reengagement_notification");
        gcmMessageIntent.putExtra(DATE_KEY, PrettyTime.toExpandedDate(calendar.getTimeInMillis()));
        gcmMessageIntent.putExtra(NOTIFICATION_TITLE_KEY, title);
        gcmMessageIntent.putExtra(NOTIFICATION_BODY_KEY, notificationBody);
        String k6Value;
        // Personalized is judged by comparing the strings with the defaults, so the no-offers and
        // error paths of a logged-in member are also counted as non-personalized.
        if (title.equals(getDefaultNotificationTitle())
                && notificationBody.equals(getDefaultNotificationBody())) {
            k6Value = resources.getString(R.string.k6_non_personalized);
        } else {
            k6Value = resources.getString(R.string.k6_personalized);
        }
        alraRelClient.count(resources.getString(R.string.k2_gcm_notification),
                resources.getString(R.string.k3_reengagement_notification),
                resources.getString(R.string.k4_complete),
                resources.getString(R.string.k5_client_background_task),
                k6Value);
        alraRelApplication.sendBroadcast(gcmMessageIntent);
    }

    // Runs the re-engagement notification checks and shows the notification when due.
    public void handleNotificationReceiverCall() {
        if (shouldProcessTask()) {
            // The count is raised before the asynchronous show, so a second call arriving while
            // the offers request is pending finds isItTimeToSend false and sends nothing again.
            setNotificationJobProcessed();
            showNotification();
        }
    }
}
