/*
 * Links each feed item type string sent by the server to the ActivityFeedItem subclass that parses
 * it and to a numeric type code. getEnumConstant(String) finds the constant for an item's "type"
 * value. getActivityFeedItem then creates that class by reflection, loads the JSON into it and
 * tags it with the constant. It returns the item only if validation passes, and null otherwise.
 * getEnumConstant(int) maps a numeric code back to its constant.
 */
package com.alrarel.client.api.activityfeed;

import android.util.Log;

import com.alrarel.client.api.activityfeed.items.AdminInterventionActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.AggregatedAppFeedbackAnswerActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.AggregatedOfferCompleteActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.AirtimeGiftingActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.AppFeedbackAnswerActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.AppFeedbackAskActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.CheckInCompleteActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.ColdStartCountryCompletesActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.ColdStartCountryTopUpsActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.MessageActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.OfferCompleteActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.ReferralCompleteActivityFeedItem;
import com.alrarel.client.api.activityfeed.items.TopUpActivityFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public enum ActivityFeedItemType {
	TOP_UP_ACTIVITY("TopUpActivity", TopUpActivityFeedItem.class, 0),
	OFFER_COMPLETE_ACTIVITY("CompletedOfferActivity", OfferCompleteActivityFeedItem.class, 1),
	COLD_START_COUNTRY_TOP_UP_ACTIVITY("ColdstartCountryTopups", ColdStartCountryTopUpsActivityFeedItem.class, 2),
	COLD_START_COUNTRY_COMPLETES_ACTIVITY("ColdstartCountryCompletes", ColdStartCountryCompletesActivityFeedItem.class, 3),
	AIRTIME_GIFTING_ACTIVITY("AirtimeGiftActivity", AirtimeGiftingActivityFeedItem.class, 4),
	AGGREGATED_OFFER_COMPLETE_ACTIVITY("AggregatedCompletedOfferActivity", AggregatedOfferCompleteActivityFeedItem.class, 5),
	APP_FEEDBACK_ASK_ACTIVITY("AppFeedbackAskActivity", AppFeedbackAskActivityFeedItem.class, 6),
	APP_FEEDBACK_ANSWER_ACTIVITY("AppFeedbackAnswerActivity", AppFeedbackAnswerActivityFeedItem.class, 7),
	AGGREGATED_APP_FEEDBACK_ANSWER_ACTIVITY("AggregatedAppFeedbackAnswerActivity", AggregatedAppFeedbackAnswerActivityFeedItem.class, 8),
	ADMIN_INTERVENTION_ACTIVITY("AdminInterventionActivity", AdminInterventionActivityFeedItem.class, 9),
	CHECK_IN_COMPLETE_ACTIVITY("CheckInCompleteActivity", CheckInCompleteActivityFeedItem.class, 10),
	REFERRAL_COMPLETE_ACTIVITY("ReferralCompleteActivity", ReferralCompleteActivityFeedItem.class, 11),
	MESSAGE_BUTTON_ACTIVITY("MessageActivity", MessageActivityFeedItem.class, 12);

	public static final String TAG = "ActivityFeedItemType";
	private final String string;
	/**
	 * Numeric code, 0 to 12 here; getEnumConstant(int) returns the first match, so a repeated code
	 * would hide later constants.
	 */
	private final int type;
	/**
	 * The class must have an accessible no-argument constructor, because getActivityFeedItem
	 * creates it with newInstance.
	 */
	private Class<? extends ActivityFeedItem> activityFeedItemClass;

	ActivityFeedItemType(String string, Class<? extends ActivityFeedItem> activityFeedItemClass, int type) {
		this.string = string;
		this.activityFeedItemClass = activityFeedItemClass;
		this.type = type;
	}

	public int getType() {
		return type;
	}

 	public ActivityFeedItem getActivityFeedItem(JSONObject activityFeedItemObject) {
		ActivityFeedItem activityFeedItem = null;
		try {
			// A missing or inaccessible no-argument constructor, or JSON that loadJSONObject
			// rejects, is logged as a warning and yields null instead of throwing.
			activityFeedItem = activityFeedItemClass.newInstance();
			activityFeedItem.loadJSONObject(activityFeedItemObject);
			activityFeedItem.setActivityFeedItemType(this);
		} catch (InstantiationException | JSONException | IllegalAccessException e) {
			Log.w(TAG, e.getMessage());
			activityFeedItem = null;
		}
		// Validation runs on the null from a failed build too, so every failure path ends in null.
		if (!validateActivityFeedItem(activityFeedItem)) {
			activityFeedItem = null;
		}
		return activityFeedItem;
	}

	public boolean validateActivityFeedItem(ActivityFeedItem activityFeedItem) {
		// An item needs both a created date and an age; without either it is dropped from the
		// feed.
		return ((activityFeedItem != null) && (activityFeedItem.getCreatedDate() != null) && (activityFeedItem.getAge() != null));
	}

	@Override
	public String toString() {
		return string;
	}

	/**
	 * Exact, case-sensitive match on the server string, so "TopUpActivity" gives TOP_UP_ACTIVITY;
	 * an unknown or null string gives null.
	 */
	public static ActivityFeedItemType getEnumConstant(String string) {
		for (ActivityFeedItemType activityFeedItemType : ActivityFeedItemType.values()) {
			if (activityFeedItemType.toString().equals(string)) {
				return activityFeedItemType;
			}
		}
		return null;
	}

	/**
	 * Looks up by numeric code, so 4 gives AIRTIME_GIFTING_ACTIVITY; a code outside 0 to 12 gives
	 * null.
	 */
	public static ActivityFeedItemType getEnumConstant(int type) {
		for (ActivityFeedItemType activityFeedItemType : ActivityFeedItemType.values()) {
			if (activityFeedItemType.getType() == type) {
				return activityFeedItemType;
			}
		}
		return null;
	}

}
