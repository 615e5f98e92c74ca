/*
 * Holds a reward program's settings parsed from JSON: whether it is enabled, its time period,
 * experiment name and variant, and a list of RewardLevel entries sharing one currency. The
 * constructor parses and then calls validate, which can only switch enabled off.
 * flattenRewardLevels and inflateRewardLevels convert the level list to and from a single string;
 * since that string keeps only amounts and offers, inflation fills currency and period from this
 * object's own fields.
 */
package com.alrarel.client.model;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardSettings {
	public enum TimePeriod {
		DAILY, WEEKLY, MONTHLY, YEARLY
	}

	TimePeriod timePeriod;
	List<RewardLevel> rewardLevels = Lists.newArrayList();
	String experimentName;
	Integer experimentVariant = 0;
	Boolean enabled = false;
	//Representative of the currency amounts for the group of reward levels
	String rewardCurrencyCode;
	
	private String flatLevelSeparator = "|";
	/**
	 * String.split takes a regex in which a bare | would split between every character, so the
	 * splitter is escaped while flatLevelSeparator joins with the plain character.
	 */
	private String flatLevelSplitter = "\\|";
	
	public RewardSettings() {		
	}
	
	public RewardSettings(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("enabled")) {
				setEnabled(jsonObject.getBoolean("enabled"));
			}
			if (!jsonObject.isNull("time_period")) {
				String timePeriodStr = jsonObject.getString("time_period");
				if (!Strings.isNullOrEmpty(timePeriodStr)) {
					try {
						setTimePeriod(TimePeriod.valueOf(timePeriodStr.toUpperCase()));
					} catch(IllegalArgumentException ex) {
					}
				}
			} 
			if (!jsonObject.isNull("exp")) {
				setExperimentName(jsonObject.getString("exp"));
			}
			if (!jsonObject.isNull("expv")) {
				setExperimentVariant(jsonObject.getInt("expv"));
			} 
			// time_period is read above before the levels, because getTimePeriod() is passed to
			// each level as the global period that overrides its own.
			if (!jsonObject.isNull("reward_level_list")) {
				String globalCurrencyCode = null;
				if (!jsonObject.isNull("currency_code")) {
					globalCurrencyCode = jsonObject.getString("currency_code");
				}
				JSONArray jsonArray = jsonObject.getJSONArray("reward_level_list");
				for (int levelIndex = 0; levelIndex < jsonArray.length(); levelIndex++) {
					JSONObject currentJson = jsonArray.getJSONObject(levelIndex);
					RewardLevel currentLevel = new RewardLevel(currentJson, globalCurrencyCode, getTimePeriod());
					rewardLevels.add(currentLevel);
					// rewardCurrencyCode takes the currency of the first level whose code is
					// non-empty and is not changed by later levels.
					if (Strings.isNullOrEmpty(rewardCurrencyCode)) {
						rewardCurrencyCode = currentLevel.getCurrencyCode();
					}
				}
			}
		} catch (JSONException jException) {	
		}		
		
		// Runs even when parsing stopped at a JSONException, so partly read settings are checked
		// as well.
		validate();
	}
	
	/**
	 * Turns enabled off when the period is null, the currency is empty, there are no levels or any
	 * level fails isValid; it never turns enabled on.
	 */
	public void validate() {
		if (isEnabled()) {
			if (getTimePeriod() == null) {
				setEnabled(false);
			} else if (Strings.isNullOrEmpty(this.rewardCurrencyCode)) {
				setEnabled(false);
			} else if (getRewardLevels() == null || getRewardLevels().isEmpty()) {
				setEnabled(false);
			} else {
				for (RewardLevel rewardLevel : rewardLevels) {
					if (rewardLevel.isValid() == false) {
						setEnabled(false);
						break;
					}
				}
			}
		}
	}
	
	//Converts the list of reward levels into a single string
	public String flattenRewardLevels() {
		// Returns null, not an empty string, when there are no levels; two levels of 1.0/5 and
		// 2.5/10 give "1.0__5|2.5__10".
		String flattenedString = null;
		
		if (rewardLevels != null && !rewardLevels.isEmpty()) {
			Joiner separator = Joiner.on(flatLevelSeparator);
			
			List<String> levelStrings = Lists.newArrayList();
			for (RewardLevel level : rewardLevels) {
				levelStrings.add(level.flatten());
			}
			flattenedString = separator.join(levelStrings);
		}
		
		return flattenedString;
	}
	
	//Creates a list of reward levels from a condensed string
	public void inflateRewardLevels(String flattenedString) {		
		// The old levels are dropped before parsing, so a null or empty string leaves the list
		// empty. Each level takes the current rewardCurrencyCode and time period, so these must be
		// set before calling.
		rewardLevels.clear();

		if (!Strings.isNullOrEmpty(flattenedString)) {
			String[] levelStrings = flattenedString.split(flatLevelSplitter);
			
			for (String levelString : levelStrings) {
				RewardLevel currentLevel = new RewardLevel(levelString, getRewardCurrencyCode(), getTimePeriod());
				rewardLevels.add(currentLevel);
			}
		}
	}

	/**
	 * @return the timePeriod
	 */
	public TimePeriod getTimePeriod() {
		return timePeriod;
	}

	/**
	 * @param timePeriod the timePeriod to set
	 */
	public void setTimePeriod(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
	}

	/**
	 * @return the rewardLevels
	 */
	public List<RewardLevel> getRewardLevels() {
		return rewardLevels;
	}

	/**
	 * @param rewardLevels the rewardLevels to set
	 */
	public void setRewardLevels(List<RewardLevel> rewardLevels) {
		this.rewardLevels = rewardLevels;
	}

	/**
	 * @return the experimentName
	 */
	public String getExperimentName() {
		return experimentName;
	}

	/**
	 * @param experimentName the experimentName to set
	 */
	public void setExperimentName(String experimentName) {
		this.experimentName = experimentName;
	}

	/**
	 * @return the experimentVariant
	 */
	public Integer getExperimentVariant() {
		// A null variant reads as 0.
		return experimentVariant == null ? 0 : experimentVariant;
	}

	/**
	 * @param experimentVariant the experimentVariant to set
	 */
	public void setExperimentVariant(Integer experimentVariant) {
		this.experimentVariant = experimentVariant;
	}

	/**
	 * @return the rewardCurrencyCode
	 */
	public String getRewardCurrencyCode() {
		return rewardCurrencyCode;
	}

	/**
	 * @param currencyCode the rewardCurrencyCode to set
	 */
	public void setRewardCurrencyCode(String currencyCode) {
		this.rewardCurrencyCode = currencyCode;
	}

	/**
	 * @return the enabled
	 */
	public Boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param isEnabled the enabled to set
	 */
	public void setEnabled(Boolean isEnabled) {
		this.enabled = isEnabled;
	}
}
