/*
 * Base for the app's push-notification types: each subclass supplies an id, preference keys, texts
 * and a save string, and broadcastNotification turns them into a posted notification. A broadcast
 * records the save string in SharedPreferences and merges it with the saved strings of earlier
 * notifications of the same type. It then picks a big-text layout for a single one, or an inbox
 * layout rebuilt from every saved string through createNotification. The subclass's
 * showSystemNotification runs three seconds later on a Timer thread. The service passed to
 * broadcastNotification is stored and backs getService, getAlraRelApplication and resource
 * lookups, so most helpers need a broadcast or setService first.
 */
package com.alrarel.app.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.receivers.DismissNotificationReceiver;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.app.utilities.NotificationBadgeHelper;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AlraRelNotification {
	private static final String TAG = "Notification";
	/**
	 * Separator that subclasses use to join and split the fields of a save string; String.split
	 * reads it as a regex, and it holds no regex metacharacters, so it matches literally.
	 */
	public static final String DELIMITER = "~_~_~";
	/**
	 * Compared against 10 below because getStringSet and putStringSet exist only from API 11;
	 * older devices keep one plain string instead of a set.
	 */
	protected static final int SDK_INT = Build.VERSION.SDK_INT;
	
	public static final int DEFAULT_NOTIFICATION = 0;
	
	public static final int OFFER_COMPLETE_NOTIFICATION_ID = 1;
	public static final int TOP_UP_SUCCESS_NOTIFICATION_ID = 2;
	public static final int TOP_UP_FAILED_NOTIFICATION_ID = 3;
	public static final int NAR_REFEREE_BONUS_NOTIFICATION_ID = 4;
	public static final int AVAILABLE_OFFERS_NOTIFICATION_ID = 5;
	public static final int ACTIVATION_NOTIFICATION_ID = 6;
	public static final int NAR_REFERRER_BONUS_NOTIFICATION_ID = 7;
	public static final int MATCH_COMPLETE_NOTIFICATION_ID = 8;
	public static final int MATCH_OFFERS_AVAILABLE_NOTIFICATION_ID = 9;
	public static final int EIO_COMPLETION_NOTIFICATION_ID = 10;
	public static final int EUO_COMPLETION_NOTIFICATION_ID = 11;
	public static final int DAILY_CHECKIN_NOTIFICATION_ID = 12;
	public static final int DUO_COMPENSATION_NOTIFICATION_ID = 13;
	public static final int DOCB_NOTIFICATION_ID = 14;
	public static final int DAP_NOTIFICATION_ID = 15;
	public static final int ALRAREL_REWARD_BONUS_ID = 16;
	public static final int DUO_REMINDER_NOTIFICATION_ID = 16;
	public static final int AIRTIME_GIFT_NOTIFICAITON_ID = 17;
	public static final int CPO_COMPLETION_NOTIFICATION_ID = 18;
	public static final int NAR_REFERREE_JOINED_NOTIFICATION_ID = 19;
	public static final int TOPUP_AVAILABLE = 20;
	public static final int REENGAGEMENT_NOTIFICATION_ID = 21;
	public static final int LOCALYTICS_NOTIFICATION_ID = 22;
	public static final int REGISTRATION_REMINDER_NOTIFICATION_ID = 23;
	public static final int REFERRAL_BLOCKED_SAME_DEVICE_ID = 24;
	public static final int CONNECTION_JOINED_NOTIFICATION_ID = 25;
	public static final int WIDGET_PROMO_NOTIFICATION_ID = 26;
	public static final int REACTIVATION_REFERRAL_NOTIFICATION_ID = 27;
	public static final int APP_REMINDER_NOTIFICATION_ID = 28;
	public static final int BUNDLE_COMPENSATION_NOTIFICATION_ID = 29;
	public static final int MEMBER_MESSAGE_NOTIFICATION_ID = 30;
	public static final int NEW_BUNDLE_ACTIVITY_NOTIFICATION_ID = 31;
	public static final int WORKER_REFERRAL_REFEREE_JOINED_ID = 32;
	public static final int WORKER_REFERRAL_COMPENSATION_ID = 33;
	public static final int CALENDAR_IN_PROGRESS_ACTION_UNLOCK_ID = 34;
	public static final int CALENDAR_IN_PROGRESS_UNINSTALL = 35;
	
	/**
	 * Service that owns the shared builder and the application; filled in by broadcastNotification
	 * or setService.
	 */
	private NotificationIntentService mService;
	
	public Resources getAlraRelResources() {
		AlraRelApplication app = getAlraRelApplication();
		if(app != null) return app.getResources();
		else return null;
	}
	
	/**
	 * Formats through StringFormatManager with the member's country and language from the locale
	 * manager; it reaches the application through getService() with no null check, so a service
	 * must be set first.
	 */
	public String getFormattedAmount(float amount) {
		AlraRelApplication application = (AlraRelApplication) getService().getApplication();
    	String memberCountry = application.getLocaleManager().getMemberCountry();
    	String memberLanguage = application.getLocaleManager().getMemberLanguage();
    	String currencyCode = getCurrencyCode();
    	if(currencyCode == null) {
    		return null;
    	}
    	return StringFormatManager.formatAmount(amount, getCurrencyCode(), memberCountry, memberLanguage);
	}
	
	/**
	 * Decodes the launcher icon on every call. getAlraRelApplication() returns null until a service
	 * is set.
	 */
	public Bitmap getNotificationIcon() {
		return BitmapFactory.decodeResource(getAlraRelApplication().getResources(), R.mipmap.ic_launcher);
	}
	
	public abstract int getNotificationId();
	public abstract String getNotificationSaveString();
	public abstract String getNotificationSaveStringPreferenceKey();
	public abstract String getNotificationPendingPreferenceKey();
	public abstract String getNotificationNewCountPreferenceKey();
	public abstract String getNotificationSeenNewPreferenceKey();
	
	public abstract String getNotificationSingleTitle();
	public abstract String getNotificationMultipleTitle(float amount, int notificationCount);
	public abstract String getNotificationSingleSummary();
	public abstract String getNotificationMultipleSummary(int notificationCount);
	public abstract String getNotificationInfo(int notificationCount);
	public abstract String getNotificationInboxText();
	
	public abstract void showSystemNotification(int notificationCount);
	public abstract AlraRelNotification createNotification(NotificationIntentService service, String string);

	/**
	 * Merges with earlier notifications of this type rather than forcing the single layout.
	 */
	public void broadcastNotification(NotificationIntentService service) {
		this.broadcastNotification(service, false);
	}
	
	public void broadcastNotification(NotificationIntentService service, boolean forceSinglePNStyle) {
		Log.d(TAG, "Preparing to send notification...");
		
		// Stored first so the overridable text getters and the timer task below can reach the
		// application through getService().
		mService = service;
		AlraRelApplication application = (AlraRelApplication) service.getApplication();
		SharedPreferences sharedPreferences = application.getSharedPreferences();
		
		Set<String> notifications = null;
		// On API 11+ the saved set also serves as a duplicate guard: if this exact save string is
		// already stored, nothing more is written or shown. Below API 11 notifications stays null,
		// so the single layout is always used.
		if(SDK_INT > 10) {
		    notifications = sharedPreferences.getStringSet(getNotificationSaveStringPreferenceKey(), null);
		    String currentString = getNotificationSaveString();
		    if (notifications != null && notifications.contains(currentString)) {
		    	return;
		    }
		}
		sharedPreferences.edit().putBoolean(getNotificationPendingPreferenceKey(), true).apply();
		
		Bitmap icon = getNotificationIcon();
		
		NotificationCompat.Builder builder =
				service.getBuilder();
		
		builder
			.setSmallIcon(R.drawable.ic_notification)
			.setLargeIcon(icon)
			.setDefaults(NotificationCompat.DEFAULT_ALL)
			.setDeleteIntent(createOnDismissedIntent(service, getNotificationId(), this.getDismissExtras()));
		
		Set<String> saveSet = null;
		int notificationCount = 0;
		// Single layout when nothing of this type is saved or the caller forces it; the set holds
		// only this save string, so notificationCount is 1.
		if (notifications == null || forceSinglePNStyle) {
            List<String> saveStringList = new ArrayList<String>();
            saveStringList.add(getNotificationSaveString());
            saveSet = new HashSet<>(saveStringList);
            notificationCount = saveSet.size();
            String singleTitle = getNotificationSingleTitle();
            String singleSummary = getNotificationSingleSummary();
            // Returns before the save set and new count are written and before any timer starts,
            // when the summary is null or the title blank.
            if (singleSummary == null || Strings.isBlank(singleTitle)) {
                return;
            }

			builder.setContentTitle(singleTitle)
					.setTicker(singleTitle)
					.setContentText(singleSummary)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(singleSummary));
			isInboxStyle = false;
		}
		else {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // Merges the saved strings with this one; the HashSet drops duplicates. Example: two
            // saved strings plus this one give a set of 3, and with the base count rule
            // notificationCount is 3.
            List<String> saveStringList = new ArrayList<String>(notifications);
            saveStringList.add(getNotificationSaveString());
            saveSet = new HashSet<>(saveStringList);
            notificationCount = getNotificationCountFromSavedStrings(saveSet);
			// Amount is the sum over the rebuilt notifications and feeds the multiple title.
			float amount = buildInboxStyleNotification(inboxStyle, saveSet, service);
            String multipleTitle = getNotificationMultipleTitle(amount, notificationCount);
            String multipleSummary = getNotificationMultipleSummary(notificationCount);
            String info = getNotificationInfo(notificationCount);

			inboxStyle.setBigContentTitle(multipleTitle).setSummaryText(multipleSummary);
			builder
					.setContentTitle(multipleTitle)
					.setTicker(multipleTitle)
					.setContentText(multipleSummary)
					.setContentInfo(info)
					.setStyle(inboxStyle);
			isInboxStyle = true;
		}

		// On API 11+ the merged set replaces the stored one; below that only this save string is
		// stored, as a plain string.
		if(SDK_INT > 10) {
			sharedPreferences.edit().putStringSet(getNotificationSaveStringPreferenceKey(), saveSet).apply();
		}
		else {
			sharedPreferences.edit().putString(getNotificationSaveStringPreferenceKey(), getNotificationSaveString()).apply();
		}
		// Saves the new count and removes the seen-new flag so the count reads as unseen.
		sharedPreferences.edit().putInt(getNotificationNewCountPreferenceKey(), notificationCount).remove(getNotificationSeenNewPreferenceKey()).apply();
		
		final int count = notificationCount;
		// Fires once after 3000 ms on the timer's own thread; cancelling at the start of run lets
		// that thread end after this task.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				t.cancel();
				final AlraRelApplication application = (AlraRelApplication) getService().getApplication();
				final SharedPreferences sharedPreferences = application.getSharedPreferences();
				
				// Only show if the saved set still has the count this broadcast produced
				if(SDK_INT > 10) { 
					Set<String> notifications = sharedPreferences.getStringSet(getNotificationSaveStringPreferenceKey(), null);
					// Example: broadcast A saves a set of 2 and schedules count 2; broadcast B
					// within three seconds saves a set of 3. A's task reads 3 and skips, B's reads
					// 3 and shows, so a burst posts one notification. A missing set still shows.
					if(notifications == null || getNotificationCountFromSavedStrings(notifications).intValue() == count) {
						showSystemNotification(count);
					}
				}
				else {
					showSystemNotification(count);
				}
				
				// The badge count grows every time a task runs, whether or not the notification
				// was shown.
				NotificationBadgeHelper.incrementNotificationCount(application);
		      }
		}, 3000);
	}
	
	/**
	 * The request code is the notification id, so each type keeps its own PendingIntent;
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing one with these.
	 */
	private PendingIntent createOnDismissedIntent(Context context, int notificationId,
	        Bundle extras) {
		
	    Intent intent = new Intent(context, DismissNotificationReceiver.class);
	    intent.putExtra("com.alrarel.app", notificationId);
	    intent.putExtra("extras", extras);

	    return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Rebuilds each saved string with the subclass's createNotification, skips null results, adds
	 * each one's inbox text as a line and sums its amount. Lines follow HashSet iteration order,
	 * not broadcast order.
	 */
	public float buildInboxStyleNotification(NotificationCompat.InboxStyle inboxStyle, Set<String> saveSet, NotificationIntentService service) {
		float totalAmount = 0;

		for(String saveString : saveSet) {
			AlraRelNotification savedPreviousNotification = this.createNotification(service, saveString);
			if(savedPreviousNotification != null) {
				totalAmount += savedPreviousNotification.getAmount();
				String info = savedPreviousNotification.getNotificationInboxText();
				inboxStyle.addLine(info);
			}
		}

		return totalAmount;
	}

	/**
	 * The base count is the number of distinct save strings; broadcastNotification and its timer
	 * task both call this method, so an override changes both sides alike.
	 */
	public Integer getNotificationCountFromSavedStrings(Set<String> saveSet) {
		return saveSet.size();
	}

	/**
	 * By default the dismiss intent gets no extras.
	 */
	public Bundle getDismissExtras() {
		return null;
	}

	public NotificationIntentService getService() {
		return mService;
	}

	public void setService(NotificationIntentService mService) {
		this.mService = mService;
	}
	
	private float amount;
	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	private String currencyCode;
	public String getCurrencyCode() {
		// A blank or null code comes back as "" rather than null.
		return Strings.isBlank(currencyCode) ? "" : currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	public AlraRelApplication getAlraRelApplication() {
		NotificationIntentService service = getService();
		if(service != null) {
			return (AlraRelApplication) service.getApplication();
		}
		else return null;
	}

	private String appTitle;
	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		// Null is stored as "".
		this.appTitle = (appTitle == null ? "" : appTitle);
	}
	
	private String notificationItemId;
	public String getNotificationItemId() {
		return notificationItemId;
	}

	public void setNotificationItemId(String notificationItemId) {
		this.notificationItemId = notificationItemId;
	}
	
	private String cpoId;
	public String getCpoId() {
		return cpoId;
	}

	public void setCpoId(String cpoId) {
		this.cpoId = cpoId;
	}
	
	private String phoneNumber;
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	/**
	 * Set by broadcastNotification: true after the inbox layout, false after the single one, and
	 * false before any broadcast.
	 */
	private boolean isInboxStyle;
	public boolean isInboxStyle() {
		return isInboxStyle;
	}
	
	private String message;
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		// A blank or null message comes back as "".
		return Strings.isBlank(this.message) ? "" : this.message;
	}
	
	private String refereeId;
	public void setRefereeId(String id) {
		refereeId = id;
	}
	
	public String getRefereeId() {
		return refereeId;
	}
}
