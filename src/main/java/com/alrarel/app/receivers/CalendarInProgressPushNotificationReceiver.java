/*
 * Hourly job that raises at most one calendarized offer unlock notification per day. It runs only
 * for a logged-in member with a helper available, inside the helper's nine-to-nine local time
 * window, and only if nothing was sent today. It picks the first datum the helper deems eligible
 * and marks today as sent. It then records a count and broadcasts a GCM_RECEIVE intent carrying
 * the offer details to whatever receiver handles that action.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressHelper;
import com.alrarel.client.model.CalendarizedOfferDatum;

import java.util.Calendar;
import java.util.List;

public class CalendarInProgressPushNotificationReceiver  extends PeriodicJobReceiver {
    private static final String TAG = CalendarInProgressPushNotificationReceiver.class.getSimpleName();
    private static final String INTENT_ACTION = "com.alrarel.app.CALENDAR_IN_PROGRESS_PN_HEART_BEAT";

    @Override
    public Class getReceiverClass() {
        return CalendarInProgressPushNotificationReceiver.class;
    }

    @Override
    public String getIntentAction() {
        return INTENT_ACTION;
    }

    @Override
    public long getJobInterval(Context context, AlraRelApplication alraRelApplication) {
        // Calendar In Progress heart beat runs every hour
        return Constants.ONE_HOUR;
    }

    @Override
    public void performPeriodicJob(Context context, AlraRelApplication alraRelApplication) {
        final CalendarInProgressHelper helper = alraRelApplication.getCalendarInProgressHelper();

        if (helper != null && alraRelApplication.memberLoggedIn()) {
            Calendar calendar = Calendar.getInstance();
            if (helper.isBetweenNineAndNineLocalTime(calendar) && !helper.hasSentPushNotificationToday()) {
                List<CalendarizedOfferDatum> newDatum = helper.getUnlockedDatum();
                int datumIndex = 0;

                if (newDatum.size() > 0) {
                    // Select the first datum eligible for an unlock push notification.
                    CalendarizedOfferDatum datumToAlertAbout = newDatum.get(datumIndex);
                    // The loop re-reads from index 0 and stops at the first eligible datum or when
                    // the index reaches the size. Example with [a ineligible, b eligible]: a
                    // fails, index 0 gives a and the index becomes 1; a fails again, index 1 gives
                    // b and the index becomes 2; b passes. If none is eligible, the loop ends on
                    // the last datum, which then fails the check below.
                    while (!helper.isDatumEligibleForUnlockPush(datumToAlertAbout) && datumIndex < newDatum.size()) {
                        datumToAlertAbout = newDatum.get(datumIndex);
                        datumIndex++;
                    }

                    // Only alert if an eligible datum was found
                    if (helper.isDatumEligibleForUnlockPush(datumToAlertAbout)) {
                        Intent intent = new Intent();
                        intent.setAction("com.alrarel.app.GCM_RECEIVE");
                        intent.putExtra("message_key", "calendar_in_progress_unlocked_action_notification");
                        intent.putExtra("app_name", datumToAlertAbout.getTitle());
                        intent.putExtra("offer_id", datumToAlertAbout.getOfferId());
                        intent.putExtra("earn_amount", datumToAlertAbout.getCompensationAmount());
                        // The helper formats the duo cap, and a space plus MB is appended.
                        intent.putExtra("duo_usage_amount",
                                helper.convertDuoCapDoubleToString(datumToAlertAbout) + " MB");
                        intent.putExtra("cpo_directive", datumToAlertAbout.getCpoDirective());
                        intent.putExtra("package_id", datumToAlertAbout.getPackageId());
                        intent.putExtra("epoch_day", datumToAlertAbout.getClientEpochUTCUnlockTimestamp());

                        // Marked before the count and broadcast, so any later hourly run the same
                        // day stops at hasSentPushNotificationToday.
                        helper.setSentPushNotificationToday();
                        alraRelApplication.getAlraRelClient().count(alraRelApplication.getAlraRelClient().getSessionId(),
                                alraRelApplication.getString(R.string.k1_calendar_in_progress_gcm), 1,
                                alraRelApplication.getString(R.string.k2_generated), datumToAlertAbout.getOfferId(),
                                datumToAlertAbout.getPackageId(), String.valueOf(System.currentTimeMillis()));

                        alraRelApplication.sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
