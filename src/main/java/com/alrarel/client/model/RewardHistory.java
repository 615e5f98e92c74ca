/*
 * Builds a record of completed reward levels from a JSON object, turning each entry of its event
 * list into a RewardLevelCompleted and keeping the offers-completed count alongside. contains
 * matches a RewardLevel against those entries through RewardLevel.equals, so a match depends only
 * on time period and offer count.
 */
package com.alrarel.client.model;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistory {
	List<RewardLevelCompleted> rewardLevels = Lists.newArrayList();
	Integer offersCompleted;
	
	public RewardHistory(JSONObject jsonObject) {
		// Parsing stops silently at the first JSONException; entries already added stay in the
		// list and offersCompleted keeps whatever was set before the failure.
		try {
			if (!jsonObject.isNull("offers_completed")) {
				setOffersCompleted(jsonObject.getInt("offers_completed"));
			}
			if (!jsonObject.isNull("event_list")) {
				JSONArray jsonArray = jsonObject.getJSONArray("event_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject currentJson = jsonArray.getJSONObject(i);
					RewardLevelCompleted currentReward = new RewardLevelCompleted(currentJson);
					rewardLevels.add(currentReward);
				}
			}
		} catch (JSONException jException) {
			
		}				
	}
	
	/**
	 * List.contains calls equals on the argument, so amount, currency and timestamp play no part
	 * in the match.
	 */
	public Boolean contains(RewardLevel rewardLevel) {
		return rewardLevels.contains(rewardLevel);
	}

	/**
	 * @return the rewardLevels
	 */
	public List<RewardLevelCompleted> getRewardLevels() {
		return rewardLevels;
	}

	/**
	 * @param rewardLevels the rewardLevels to set
	 */
	public void setRewardLevels(List<RewardLevelCompleted> rewardLevels) {
		this.rewardLevels = rewardLevels;
	}

	/**
	 * @return the offersCompleted
	 */
	public Integer getOffersCompleted() {
		return offersCompleted;
	}

	/**
	 * @param offersCompleted the offersCompleted to set
	 */
	public void setOffersCompleted(Integer offersCompleted) {
		this.offersCompleted = offersCompleted;
	}
}
