/*
 * Holds the settings that decide when a review prompt may be shown, read from a JSON object with
 * three trigger sections ("after_app_open", "after_offer_complete", "after_topup") plus an hours
 * gap between prompts. The JSON constructor fills each trigger's active flag, first-prompt
 * threshold, repeat flag and repeat frequency, then converts the gap to milliseconds. Every field
 * can also be overwritten through its setter. The "seen" flags are never read from JSON and change
 * only through their setters, so callers must set them to record which prompts have been shown.
 */
package com.alrarel.client.model;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewPromptData {
	private boolean afterAppOpenActive;
	private boolean afterOfferCompleteActive;
	private boolean afterTopupActive;
	private int afterAppOpenFirstPromptThreshold;
	private int afterOfferCompleteFirstPromptThreshold;
	private int afterTopupFirstPromptThreshold;
	private int afterAppOpenRepeatFrequency;
	private int afterOfferCompleteRepeatFrequency;
	private int afterTopupRepeatFrequency;
	/**
	 * The seen flags start false in both constructors and are changed only by their setters below.
	 */
	private boolean afterAppOpenSeen;
	private boolean afterOfferCompleteSeen;
	private boolean afterTopupSeen;
	private boolean afterAppOpenRepeat;
	private boolean afterOfferCompleteRepeat;
	private boolean afterTopupRepeat;
	/**
	 * Null means no "hours_between_prompts" was given; otherwise this is the gap in milliseconds.
	 * It is a boxed Long so that "not configured" can be told apart from a zero gap.
	 */
	private Long delayBetweenPrompts = null;
	
	/**
	 * Leaves every flag false, every threshold and frequency 0 and the delay null, the same state
	 * a JSON object with none of the keys produces.
	 */
	public ReviewPromptData() {
		
	}
	
	public ReviewPromptData(JSONObject data) {
		// Each key is read only when it is present and not JSON null, so absent keys keep the
		// field defaults. A value that can't be read as the expected type throws a JSONException
		// that ends the whole parse. Fields read before it keep their values, and every later one,
		// including those in later sections, stays at its default.
		try {
			if (!data.isNull("after_app_open")) {
				// getJSONObject throws if the section is present but is not an object, which skips
				// everything after it.
				JSONObject params = data.getJSONObject("after_app_open");
				if (!params.isNull("active")) {
					afterAppOpenActive = params.getBoolean("active");
				}
				if (!params.isNull("first_prompt_threshold")) {
					afterAppOpenFirstPromptThreshold = params.getInt("first_prompt_threshold");
				}
				if (!params.isNull("repeat")) {
					afterAppOpenRepeat = params.getBoolean("repeat");
				}
				if (!params.isNull("repeat_frequency")) {
					afterAppOpenRepeatFrequency = params.getInt("repeat_frequency");
				}
			}
			if (!data.isNull("after_offer_complete")) {
				JSONObject params = data.getJSONObject("after_offer_complete");
				if (!params.isNull("active")) {
					afterOfferCompleteActive = params.getBoolean("active");
				}
				if (!params.isNull("first_prompt_threshold")) {
					afterOfferCompleteFirstPromptThreshold = params.getInt("first_prompt_threshold");
				}
				if (!params.isNull("repeat")) {
					afterOfferCompleteRepeat = params.getBoolean("repeat");
				}
				if (!params.isNull("repeat_frequency")) {
					afterOfferCompleteRepeatFrequency = params.getInt("repeat_frequency");
				}
			}
			if (!data.isNull("after_topup")) {
				JSONObject params = data.getJSONObject("after_topup");
				if (!params.isNull("active")) {
					afterTopupActive = params.getBoolean("active");
				}
				if (!params.isNull("first_prompt_threshold")) {
					afterTopupFirstPromptThreshold = params.getInt("first_prompt_threshold");
				}
				if (!params.isNull("repeat")) {
					afterTopupRepeat = params.getBoolean("repeat");
				}
				if (!params.isNull("repeat_frequency")) {
					afterTopupRepeatFrequency = params.getInt("repeat_frequency");
				}
			}
			// Converts hours to milliseconds: for example, 24 becomes 24 × 3,600,000 = 86,400,000
			// ms. It is read last, so a malformed earlier section leaves the delay null.
			if (!data.isNull("hours_between_prompts")) {
				delayBetweenPrompts = TimeUnit.HOURS.toMillis(data.getInt("hours_between_prompts"));
			}
		} catch (JSONException jsonexc) {
		}
	}

	public boolean isAfterAppOpenActive() {
		return afterAppOpenActive;
	}

	public int getAfterAppOpenFirstPromptThreshold() {
		return afterAppOpenFirstPromptThreshold;
	}

	public int getAfterAppOpenRepeatFrequency() {
		return afterAppOpenRepeatFrequency;
	}

	public boolean isAfterOfferCompleteActive() {
		return afterOfferCompleteActive;
	}

	public int getAfterOfferCompleteFirstPromptThreshold() {
		return afterOfferCompleteFirstPromptThreshold;
	}

	public int getAfterOfferCompleteRepeatFrequency() {
		return afterOfferCompleteRepeatFrequency;
	}

	public boolean isAfterTopupActive() {
		return afterTopupActive;
	}

	public int getAfterTopupFirstPromptThreshold() {
		return afterTopupFirstPromptThreshold;
	}

	public int getAfterTopupRepeatFrequency() {
		return afterTopupRepeatFrequency;
	}

	public void setAfterAppOpenActive(boolean afterAppOpenActive) {
		this.afterAppOpenActive = afterAppOpenActive;
	}

	public void setAfterAppOpenFirstPromptThreshold(
			int afterAppOpenFirstPromptThreshold) {
		this.afterAppOpenFirstPromptThreshold = afterAppOpenFirstPromptThreshold;
	}

	public void setAfterAppOpenRepeatFrequency(int afterAppOpenRepeatFrequency) {
		this.afterAppOpenRepeatFrequency = afterAppOpenRepeatFrequency;
	}

	public void setAfterOfferCompleteActive(boolean afterOfferCompleteActive) {
		this.afterOfferCompleteActive = afterOfferCompleteActive;
	}

	public void setAfterOfferCompleteFirstPromptThreshold(
			int afterOfferCompleteFirstPromptThreshold) {
		this.afterOfferCompleteFirstPromptThreshold = afterOfferCompleteFirstPromptThreshold;
	}

	public void setAfterOfferCompleteRepeatFrequency(
			int afterOfferCompleteRepeatFrequency) {
		this.afterOfferCompleteRepeatFrequency = afterOfferCompleteRepeatFrequency;
	}

	public void setAfterTopupActive(boolean afterTopupActive) {
		this.afterTopupActive = afterTopupActive;
	}

	public void setAfterTopupFirstPromptThreshold(
			int afterTopupFirstPromptThreshold) {
		this.afterTopupFirstPromptThreshold = afterTopupFirstPromptThreshold;
	}

	public void setAfterTopupRepeatFrequency(int afterTopupRepeatFrequency) {
		this.afterTopupRepeatFrequency = afterTopupRepeatFrequency;
	}

	public boolean isAfterAppOpenRepeat() {
		return afterAppOpenRepeat;
	}

	public void setAfterAppOpenRepeat(boolean afterAppOpenRepeat) {
		this.afterAppOpenRepeat = afterAppOpenRepeat;
	}

	public boolean isAfterOfferCompleteRepeat() {
		return afterOfferCompleteRepeat;
	}

	public void setAfterOfferCompleteRepeat(boolean afterOfferCompleteRepeat) {
		this.afterOfferCompleteRepeat = afterOfferCompleteRepeat;
	}

	public boolean isAfterTopupRepeat() {
		return afterTopupRepeat;
	}

	public void setAfterTopupRepeat(boolean afterTopupRepeat) {
		this.afterTopupRepeat = afterTopupRepeat;
	}

	public boolean isAfterAppOpenSeen() {
		return afterAppOpenSeen;
	}

	public void setAfterAppOpenSeen(boolean afterAppOpenSeen) {
		this.afterAppOpenSeen = afterAppOpenSeen;
	}

	public boolean isAfterOfferCompleteSeen() {
		return afterOfferCompleteSeen;
	}

	public void setAfterOfferCompleteSeen(boolean afterOfferCompleteSeen) {
		this.afterOfferCompleteSeen = afterOfferCompleteSeen;
	}

	public boolean isAfterTopupSeen() {
		return afterTopupSeen;
	}

	public void setAfterTopupSeen(boolean afterTopupSeen) {
		this.afterTopupSeen = afterTopupSeen;
	}

	/**
	 * Returns null when no gap was configured, so callers that unbox it must check for null first.
	 */
	public Long getDelayBetweenPrompts() {
		return delayBetweenPrompts;
	}

	public void setDelayBetweenPrompts(Long delayBetweenPrompts) {
		this.delayBetweenPrompts = delayBetweenPrompts;
	}
}
