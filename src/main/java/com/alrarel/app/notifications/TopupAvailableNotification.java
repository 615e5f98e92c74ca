/*
 * Represents a notice that a top-up is available from a minimum amount in a given currency, with
 * no phone number or item id. Text getters format the minimum amount into localized strings taken
 * from the service's application resources, so setService must have been called first.
 * showSystemNotification posts, under a fixed id, a tap action opening HomeActivity on its top-up
 * tab, unless a dedicated show preference already reads true.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.Strings;

import java.util.Arrays;
import java.util.List;

public class TopupAvailableNotification extends AlraRelNotification {
	/**
	 * Kept here instead of the inherited amount; every amount text in this class is formatted from
	 * it.
	 */
	private float minTopupAmount;
	private String currencyCode;
	
	public static final String TAG = TopupAvailableNotification.class.getSimpleName();
	
	public TopupAvailableNotification(float minTopupAmount, String currencyCode) {
		this.minTopupAmount = minTopupAmount;
		this.currencyCode = currencyCode;
		this.setCurrencyCode(this.currencyCode);
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {
		return null;
	}
	
	public float getMinTopupAmount() {
		return minTopupAmount;
	}

	public void setMinTopupAmount(float minTopupAmount) {
		this.minTopupAmount = minTopupAmount;
	}

	@Override
	public int getNotificationId() {
		return TOPUP_AVAILABLE;
	}
	
	@Override
	public String getNotificationSaveString() {
		// Saves the value of TOPUP_AVAILABLE followed by the minimum, e.g. "5.0" for a minimum of
		// 5.0; the currency code is not part of the string.
		List<String> list = Arrays.asList(Integer.toString(this.getNotificationId()), Float.toString(this.minTopupAmount));
		return Strings.joinOn("~_~_~", list);
	}
	
	@Override
	public String getNotificationPendingPreferenceKey() {
		return "com.alrarel.app.top_up_available_notification_pending";
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return "com.alrarel.app.top_up_available_notification_save_strings";
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return "com.alrarel.app.top_up_available_notification_count";
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return "com.alrarel.app.seen_top_up_available";
	}

	@Override
	public String getNotificationSingleTitle() {
		Resources res = this.getService().getApplication().getResources();
		
		return res.getString(R.string.top_up_available_single_title);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources res = this.getService().getApplication().getResources();
		
		String formattedAmount = this.getFormattedAmount(this.minTopupAmount);
		
		return res.getString(R.string.top_up_available_single_summary_v2, formattedAmount);
	}

	@Override
	public String getNotificationInboxText() {
		// Returns an empty string, as getNotificationInfo does, so no inbox line or count text is
		// built for this type.
		return "";
	}

	@Override
	public String getNotificationMultipleTitle(float amount, int count) {
		Resources res = this.getService().getApplication().getResources();
		
		// The multiple title and summary repeat the single ones, ignoring amount and count.
		return res.getString(R.string.top_up_available_single_title);
	}

	@Override
	public String getNotificationMultipleSummary(int count) {
		Resources res = this.getService().getApplication().getResources();
		String formattedAmount = this.getFormattedAmount(this.minTopupAmount);
		
		return res.getString(R.string.top_up_available_single_summary_v2, formattedAmount);
	}
	
	@Override
	public String getNotificationInfo(int count) {
		return "";
	}
	
	@Override
	public void showSystemNotification(int count) {
		NotificationIntentService service = this.getService();
		
		AlraRelApplication alraRelApplication = (AlraRelApplication) service.getApplication();
		SharedPreferences mPreferences = alraRelApplication.getSharedPreferences();
		// Shows the notice only while this key reads false, its default; it is a different key
		// from the seen-new key returned above.
		if (!mPreferences.getBoolean("com.alrarel.app.top_up_available_notification_show", false)) {
			NotificationCompat.Builder builder = service.getBuilder();
			Intent resultIntent;
				resultIntent = new Intent(service, HomeActivity.class);
			// Setting an action as well as the extra makes this intent differ from plain
			// HomeActivity intents when pending intents are matched, since action takes part in
			// that comparison.
			resultIntent.putExtra("top_up_tab", true);
			resultIntent.setAction("top_up_tab");
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
			// The component is HomeActivity, so the back stack is built from its declared parents.
			stackBuilder.addParentStack(resultIntent.getComponent());
			stackBuilder.addNextIntent(resultIntent);
			resultIntent.putExtra("notification_source", TopupAvailableNotification.class.getSimpleName());
			resultIntent.putExtra("notification_key3", alraRelApplication.getString(R.string.k3_topup_available));
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);
			// Auto-cancel is set through the builder, so a tap dismisses the notice.
			builder.setAutoCancel(true);
			
			Notification notification = builder.build();
			NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			// No display event is counted for this type, unlike the top-up result types.
			mNotificationManager.notify(this.getNotificationId(), notification);
		}
	}

}
