/*
 * On each heartbeat, asks DailyBonusHelper whether a daily check-in reminder is due. If it is, and
 * bonus data is available, the job sends a com.alrarel.app.GCM_RECEIVE broadcast carrying the
 * bonus amount, currency, a date and a source tag, and logs a sent event. It then has the helper
 * record the reminder.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.utilities.DailyBonusHelper;
import com.alrarel.app.utilities.PrettyTime;
import com.alrarel.client.Client;
import com.alrarel.client.model.DailyBonusData;

import java.util.Calendar;

public class CheckinReminderReceiver extends PeriodicJobReceiver {
	private static final String INTENT_ACTION = "com.alrarel.app.CHECKIN_REMINDER_HEART_BEAT";
	private static final String TAG = "checkinReminderReceiver";

	@Override
	public Class getReceiverClass() {
		return CheckinReminderReceiver.class;
	}

	@Override
	public String getIntentAction() {
		return INTENT_ACTION;
	}

	@Override
	public long getJobInterval(Context context, AlraRelApplication application) {
		return Constants.FIFTEEN_MINUTES;
	}

	@Override
	public void performPeriodicJob(Context context, AlraRelApplication application) {
		DailyBonusHelper dailyBonusHelper = new DailyBonusHelper(application);

		if(dailyBonusHelper.showGCMNotification()) {
			// When no bonus data comes back, no reminder is sent or recorded.
			DailyBonusData dailyBonusData = dailyBonusHelper.getDailyBonusData(true);

			if(dailyBonusData != null) {
				Intent intent = new Intent();

				// Sets today's date at 08:00:00.000 local time, whatever the current hour; at
				// 14:30 the date still names 8:00 this morning.
				Calendar startDate = Calendar.getInstance();
				startDate.set(Calendar.HOUR_OF_DAY, 8);
				startDate.set(Calendar.MINUTE, 0);
				startDate.set(Calendar.SECOND, 0);
				startDate.set(Calendar.MILLISECOND, 0);

				Client alraRelClient = application.getAlraRelClient();
				Resources alraRelResources = application.getResources();

				intent.setAction("com.alrarel.app.GCM_RECEIVE");
				intent.putExtra("message_key", "daily_checkins");
				intent.putExtra("date", PrettyTime.toExpandedDate(startDate.getTimeInMillis()));
				intent.putExtra("currency_code", dailyBonusData.getCurrencyCode());
				intent.putExtra("amount", dailyBonusData.getAmount().toString());
				intent.putExtra("source", alraRelResources.getString(R.string.k5_checkin_background_task));

				alraRelClient.count(
						alraRelResources.getString(R.string.k2_gcm_notification),
						alraRelResources.getString(R.string.k3_daily_checkin),
						alraRelResources.getString(R.string.k4_sent),
						alraRelResources.getString(R.string.k5_checkin_background_task)
				);

				// The broadcast goes out before recordCheckinGCMNotification, so an exception
				// while sending leaves the reminder unrecorded.
				application.sendBroadcast(intent);
				dailyBonusHelper.recordCheckinGCMNotification();
			}
		}
	}
}
