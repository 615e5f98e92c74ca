/*
 * Holds one referred member's record: ids, phone, join day, completed offer count, and payout with
 * its currency. It is filled by setters, by the all-fields constructor, or from a JSON object in
 * which every key is optional.
 */
package com.alrarel.client.model.referral;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralMember {

	/**
	 * Payout and offer count start at zero, so a record built empty or from JSON lacking those
	 * keys reports 0 rather than null.
	 */
	private Float payoutAmount = (float) 0;
	private Integer offersCompleted = 0;
	private String memberId;
	private String referredMemeberId;
	private String phoneNumber;
	private String joinedAt;
	private String currencyCode;

	public ReferralMember() {
	}

	public ReferralMember(String memberId, String referredMemberId,
			String phoneNumber, int offersCompleted, String currencyCode,
			float payoutAmount, String joinedAt) {
		this.memberId = memberId;
		this.referredMemeberId = referredMemberId;
		this.currencyCode = currencyCode;
		this.offersCompleted = offersCompleted;
		this.phoneNumber = phoneNumber;
		this.referredMemeberId = referredMemberId;
		this.joinedAt = joinedAt;
		this.payoutAmount = payoutAmount;
	}

	public ReferralMember(JSONObject data) {
		try {
			// Each key is read only when it is present and not JSON null; an absent key keeps the
			// field's current value, which is null for the strings.
			if (!data.isNull("member_id")) {
				this.memberId = data.getString("member_id");
			}
			if (!data.isNull("referred_member_id")) {
				this.referredMemeberId = data.getString("referred_member_id");
			}
			if (!data.isNull("payout_amount")) {
				// getDouble gives a double that is narrowed to float here, so an amount like
				// 12.345678901 keeps only about seven significant digits.
				this.payoutAmount = new Float(data.getDouble("payout_amount"));
			}
			if (!data.isNull("currency_code")) {
				this.currencyCode = data.getString("currency_code");
			}
			if (!data.isNull("offers_completed")) {
				this.offersCompleted = data.getInt("offers_completed");
			}
			if (!data.isNull("referred_member_phone")) {
				this.phoneNumber = data.getString("referred_member_phone");
			}
			if (!data.isNull("join_day")) {
				this.joinedAt = data.getString("join_day");
			}
		} catch (JSONException e) {
			// A key of the wrong type, such as a non-numeric "offers_completed", throws and resets
			// every field to 0 or an empty string, discarding values already read.
			payoutAmount = (float) 0;
			phoneNumber = "";
			currencyCode = "";
			offersCompleted = 0;
			joinedAt = "";
			memberId = "";
			referredMemeberId = "";
		}
	}

	public Float getPayoutAmount() {
		// Returns 0 in place of null.
		return (payoutAmount == null) ? 0 : payoutAmount;
	}

	public Integer getOffersCompleted() {
		return (offersCompleted == null) ? 0 : offersCompleted;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getReferredMemberId() {
		return referredMemeberId;
	}

	public String getJoinedAt() {
		return joinedAt;
	}

	public void setPayoutAmount(float referralBonusEarned) {
		this.payoutAmount = referralBonusEarned;
	}

	public void setOffersCompleted(int offersCompleted) {
		this.offersCompleted = offersCompleted;

	}

	public void setPhoneNumber(String referredPhoneNumber) {
		this.phoneNumber = referredPhoneNumber;

	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;

	}

	public void setReferredMemberId(String referredMemeberId) {
		this.referredMemeberId = referredMemeberId;

	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;

	}

	public void setJoinedAt(String joinedAt) {
		this.joinedAt = joinedAt;

	}

}
