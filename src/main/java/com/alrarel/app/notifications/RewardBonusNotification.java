/*
 * Models a reward-bonus push message and shows it as a system notification. A message arrives as
 * one string of four fields joined by "~_~_~": amount, currency code, time period and offers
 * completed. createNotification parses that string through getFromNotificationString into a new
 * instance bound to the service. getNotificationSaveString writes the same layout back, and
 * isDuplicate compares that text with the strings saved in SharedPreferences.
 * showSystemNotification posts under one fixed id, so a later bonus replaces an earlier one, and
 * it posts nothing when the rewards helper gives no summary resource.
 */
package com.alrarel.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.services.NotificationIntentService;
import com.alrarel.client.Client;
import com.alrarel.client.model.RewardSettings;

import java.util.Set;

public class RewardBonusNotification extends AlraRelNotification {

	/**
	 * Sent as the notification_source extra of the tap intent built in showSystemNotification.
	 */
	public final static String TAG = "RewardBonusAlert";
	/**
	 * Stays null when the constructor gets an empty or unknown period name;
	 * getNotificationSaveString calls toString on it, so it must be set before saving or checking
	 * for duplicates.
	 */
	RewardSettings.TimePeriod timePeriod;
	Integer offersCompleted = 0;
	/**
	 * Only an unknown period name in the constructor turns this false; nothing in this class sets
	 * it back.
	 */
	Boolean valid = true;
	
	/**
	 * An unknown time period name sets valid to false and leaves timePeriod null. When
	 * Strings.isNullOrEmpty(timePeriod) holds, the period is not set and valid stays true.
	 */
	public RewardBonusNotification(float amount, String currencyCode, String timePeriod, 
			                       Integer offersCompleted) {
		this.setAmount(amount);
		this.setCurrencyCode(currencyCode);
		this.setOffersCompleted(offersCompleted);
		if(!Strings.isNullOrEmpty(timePeriod)) {
			try {
				this.setTimePeriod(RewardSettings.TimePeriod.valueOf(timePeriod.toUpperCase()));
			} catch(IllegalArgumentException e) {
				valid = false;
			}
		}
	}
	
	/**
	 * Returns a new instance rather than filling this one. It returns null when the string does
	 * not split into exactly four fields, or when any field is zero or empty. A non-numeric amount
	 * or count throws NumberFormatException out of this method.
	 */
	public RewardBonusNotification getFromNotificationString(String notificationString) {
		// The separator has no regex metacharacters, so it splits literally; String.split drops
		// trailing empty fields, so a string ending in an empty count gives three parts and yields
		// null.
		String[] data = notificationString.split("~_~_~");
		RewardBonusNotification notification = null;
		
		if(data.length == 4) {
			float amount = Float.parseFloat(data[0]);
			String currencyCode = data[1];
			String timePeriod = data[2];
			Integer offersCompleted = Integer.parseInt(data[3]);
			
			// An unknown period name still passes this check; the constructor then marks the
			// result invalid instead of this method returning null.
			if(amount != 0 && !Strings.isNullOrEmpty(currencyCode) && !Strings.isNullOrEmpty(timePeriod)
				&& offersCompleted != 0) {
				
				notification = new RewardBonusNotification(amount, currencyCode, timePeriod, 
							                               offersCompleted);
			}
		}
		
		return notification;
	}
	
	@Override
	public AlraRelNotification createNotification(NotificationIntentService service, String notificationString) {	
		// A parse failure leaves the result null, and only a parsed instance gets the service
		// attached.
		AlraRelNotification notification = this.getFromNotificationString(notificationString);
		if(notification != null) {
			notification.setService(service);
		}

        // Runs even when parsing failed, so any bonus message, valid or not, drops the cached
        // balance.
        AlraRelApplication application = this.getAlraRelApplication();
        if(application != null) {
            // clear last balance update so the balance is fetched again
            application.clearLastBalanceUpdate();
        }
		
		return notification;
	}

	@Override
	public int getNotificationId() {
		return ALRAREL_REWARD_BONUS_ID;
	}

	@Override
	public String getNotificationSaveString() {
        // The amount is written in Float's text form, so 5.0f becomes "5.0", which
        // Float.parseFloat reads back as the same value.
        return Joiner.on("~_~_~").join(this.getAmount(), this.getCurrencyCode(), 
        		    	           this.getTimePeriod().toString(), this.getOffersCompleted());
	}

	@Override
	public Integer getNotificationCountFromSavedStrings(Set<String> savedStrings) {
		Integer notificationsCount = 0;
		if(savedStrings != null && savedStrings.size() > 0) {
			// A single saved string counts as one notification whatever its offer count. With
			// several strings, each parsable one adds its offersCompleted, so counts 2 and 3 give
			// 5, and an unparsable string adds nothing.
			if(savedStrings.size() == 1) {
				notificationsCount = 1;
			} else {
				for(String notificationString : savedStrings) {
					RewardBonusNotification notification = this.getFromNotificationString(notificationString);
					if(notification != null) {
						notificationsCount += notification.getOffersCompleted();
					}
				}
			}
		}
		return notificationsCount;
	}

	@Override
	public String getNotificationPendingPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_PENDING;
	}

	@Override
	public String getNotificationSaveStringPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_SAVE_STRINGS;
	}

	@Override
	public String getNotificationNewCountPreferenceKey() {
		return SharedPreferenceKeys.BONUS_REWARD_NOTIFICATION_COUNT;
	}

	@Override
	public String getNotificationSeenNewPreferenceKey() {
		return SharedPreferenceKeys.SEEN_BONUS_REWARD_NOTIFICATION;
	}

	@Override
	public String getNotificationSingleTitle() {
		Resources r = getAlraRelResources();
		String formattedAmount = getFormattedAmount(getAmount());
		return r.getString(R.string.alrarel_rewards_gcm_title, formattedAmount);
	}

	@Override
	public String getNotificationSingleSummary() {
		Resources r = getAlraRelResources();
		// The summary resource is supplied at run time by the rewards helper; without one the
		// summary is an empty string.
		Integer summaryResourceId = getAlraRelApplication().getRewardsHelper().getGCMSummaryId();
		if(summaryResourceId == null)
			return "";
		return r.getString(summaryResourceId, this.getOffersCompleted());
	}

	@Override
	public String getNotificationInboxText() {
		Resources r = getAlraRelResources();
		String formattedAmount = getFormattedAmount(getAmount());
		Integer inboxTextResourceId = getAlraRelApplication().getRewardsHelper().getGCMInboxTextId();
		if(inboxTextResourceId == null)
			return "";
		// One resource string takes both the formatted amount and the offer count.
		return r.getString(inboxTextResourceId, formattedAmount, this.getOffersCompleted());
	}

	@Override
	public String getNotificationMultipleTitle(float totalAmount, int notificationCount) {
		Resources r = getAlraRelResources();
		// Uses the same title resource as the single case, filled with the summed amount;
		// notificationCount does not affect the title.
		String formattedAmount = getFormattedAmount(totalAmount);
		return r.getString(R.string.alrarel_rewards_gcm_title, formattedAmount);
	}

	@Override
	public String getNotificationMultipleSummary(int notificationCount) {
		Resources r = getAlraRelResources();
		Integer multipleSummaryResourceId = getAlraRelApplication().getRewardsHelper().getGCMSummaryId();
		if(multipleSummaryResourceId == null)
			return "";
		return r.getString(multipleSummaryResourceId, notificationCount);
	}

	@Override
	public String getNotificationInfo(int notificationCount) {
		return "";
	}

	@Override
	public void showSystemNotification(int totalNotifications) {
		NotificationIntentService service = this.getService();
		AlraRelApplication application = this.getAlraRelApplication();

        application.clearLastBalanceUpdate();
		Client alraRelClient = application.getAlraRelClient();
        Resources alraRelResources = getAlraRelResources();


        // Without a summary resource nothing is posted, though the cached balance has already been
        // cleared above.
        if(application.getRewardsHelper().getGCMSummaryId() != null) {
            SharedPreferences prefs = application.getSharedPreferences();
            // The pending flag is removed before the notification is built and posted.
            prefs.edit().remove(getNotificationPendingPreferenceKey()).apply();

            NotificationCompat.Builder builder = service.getBuilder();

            // Create an explicit intent for an Activity in your app
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);

            Intent targetIntent = new Intent(service, HomeActivity.class);
            stackBuilder.addNextIntent(targetIntent);
            targetIntent.putExtra("notification_source", TAG);
            targetIntent.putExtra("notification_key3", alraRelResources.getString(R.string.k3_alrarel_reward_bonus));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each post
            // and replaces its extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issues it with notification manager.
            Notification notification = builder.build();
            // Reposting under the same id updates the shown notification without sounding or
            // vibrating again.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            mNotificationManager.notify(this.getNotificationId(), notification);

            alraRelClient.count(alraRelResources.getString(R.string.k2_gcm_notification_display),
                    alraRelResources.getString(R.string.k3_reward_bonus_alert));
        }
	}
	
	public Boolean isDuplicate(SharedPreferences prefs) {
		Set<String> notificationSaveStrings = Sets.newHashSet();
    	
    	// getStringSet exists only from API 11, so older devices keep a single saved string under
    	// the same key.
    	if(Build.VERSION.SDK_INT > 10) {
    		Set<String> previousNotificationSaveStrings = prefs.getStringSet(this.getNotificationSaveStringPreferenceKey(), null);
    		
    		if(previousNotificationSaveStrings != null) {
    			notificationSaveStrings.addAll(previousNotificationSaveStrings);
    		}
    	} else {
    		// On older devices a missing value adds null to the set, which never matches a built
    		// save string.
    		notificationSaveStrings.add(prefs.getString(this.getNotificationSaveStringPreferenceKey(), null));
    	}
    	
    	String newNotificationSaveString = this.getNotificationSaveString();
    	
    	// A duplicate is an exact text match, so the same amount, currency, period and count
    	// arriving again counts as a duplicate.
    	return notificationSaveStrings.contains(newNotificationSaveString);
	}
	
	public Integer getOffersCompleted() {
		return offersCompleted;
	}
	public void setOffersCompleted(Integer offersCompleted) {
		this.offersCompleted = offersCompleted;
	}
	public RewardSettings.TimePeriod getTimePeriod() {
		return timePeriod;
	}
	public void setTimePeriod(RewardSettings.TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
	}

	public Boolean isValid() {
		return valid;
	}
}
